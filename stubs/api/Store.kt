// Part of the stand-in for the app's PHP API (not the real server): the in-memory state, the seed
// loading, the rules shared by the handlers and the JSON shapes the app decodes.
package com.jaldelia.stub.api

import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

const val FREE_CHAPTER_LIMIT = 2
val OPTION_KEYS = listOf("a", "b", "c", "d")
val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

class User(val id: Int, var role: String) {
    var firstName = ""
    var lastName = ""
    var studentName = ""
    var schoolName = ""
    var email = ""
    var mobile = ""
    var paid = false
    var subscriptionType = ""
    val subjects = mutableListOf<String>()
    var paymentId = ""
    var validTill: String? = null
    var loginProvider = ""
    var profilePicture = ""
    val profileRequired get() = studentName.isBlank() || schoolName.isBlank()
    val displayName get() = studentName.ifBlank { "$firstName $lastName".trim() }.ifBlank { "Student $id" }
}

class Subject(val key: String, val icon: String, private val labels: Map<String, String>) {
    fun label(lang: String) = labels[lang] ?: labels.values.first()
}

class Chapter(
    val id: Int,
    val subject: String,
    val lang: String,
    val groupKey: String,
    val groupTitle: String,
    val title: String,
    val sort: Int,
)

class Question(val id: Int, var chapterId: Int) {
    var topic = ""
    var subtopic = ""
    var difficulty = ""
    var paperType = ""
    var district = ""
    var questionType = "mcq"
    var questionHtml = ""
    var options = listOf("", "", "", "")
    var correct = "a"
    var imagePath = ""
    var explanationHtml = ""
    var explanationText = ""
    var explanationImagePath = ""
    var sort = 0
    var publishStatus = "published"
    var reviewStatus = "reviewed"
    var languageMode = ""
    val questionText get() = stripTags(questionHtml)
}

class Session(val id: Int, val userId: Int, val chapter: Chapter, val level: Int, val questions: List<Question>, val startedAt: LocalDateTime) {
    // The answer key is taken when the session starts, so later edits do not change its result.
    val key = questions.associate { it.id to it.correct }
    val answers = LinkedHashMap<Int, String>()
    val times = LinkedHashMap<Int, Int>()
    var endedAt: LocalDateTime? = null
    val submitted get() = endedAt != null
    val correct get() = answers.count { (id, answer) -> key[id] == answer }
    val incorrect get() = answers.size - correct
    val score get() = maxOf(0, 4 * correct - incorrect)
}

class Bookmark(val level: Int, val at: LocalDateTime)

class Order(val id: String, val userId: Int, val plan: String, val subjects: List<String>, var paymentId: String? = null)

fun stripTags(html: String): String = html.replace(Regex("<(br|/p|/div|/li|/h\\d)\\b[^>]*>", RegexOption.IGNORE_CASE), " ")
    .replace(Regex("<[^>]*>"), "")
    .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
    .replace(Regex("&#(x?)([0-9a-fA-F]{1,6});")) { m ->
        val code = m.groupValues[2].toIntOrNull(if (m.groupValues[1].isEmpty()) 10 else 16)
        if (code != null && Character.isValidCodePoint(code)) Character.toString(code) else m.value
    }
    .replace("&amp;", "&").replace(Regex("\\s+"), " ").trim()

fun round2(value: Double) = Math.round(value * 100) / 100.0

fun percent(part: Int, whole: Int) = if (whole == 0) 0.0 else round2(part * 100.0 / whole)

class Store(seedFile: Path) {
    val languages = LinkedHashMap<String, String>()
    val subjects = mutableListOf<Subject>()
    val chapters = LinkedHashMap<Int, Chapter>()
    val questions = LinkedHashMap<Int, Question>()
    val users = LinkedHashMap<Int, User>()
    val sessions = mutableListOf<Session>()
    val bookmarks = HashMap<Int, LinkedHashMap<Int, Bookmark>>()
    val tokens = HashMap<String, Int>()
    val challenges = HashMap<String, Pair<Int, Long>>()
    val orders = HashMap<String, Order>()
    val uploads = HashMap<String, Pair<ByteArray, String>>()
    var uploadCount = 0
    private var nextUserId = 1
    private var nextQuestionId = 1

    init {
        val seed = Json.parseToJsonElement(Files.readString(seedFile)).jsonObject
        seed.getValue("languages").jsonObject.forEach { (key, label) -> languages[key] = (label as JsonPrimitive).content }
        for (s in seed.getValue("subjects").jsonArray.map { it.jsonObject }) {
            val labels = s.getValue("labels").jsonObject.mapValues { (it.value as JsonPrimitive).content }
            subjects += Subject(s.str("key")!!, s.str("icon")!!, labels)
        }
        for (c in seed.getValue("chapters").jsonArray.map { it.jsonObject }) {
            val chapter = Chapter(c.int("id")!!, c.str("subject")!!, c.str("lang")!!, c.str("group")!!, c.str("group_title")!!, c.str("title")!!, c.int("sort")!!)
            chapters[chapter.id] = chapter
        }
        for (q in seed.getValue("questions").jsonArray.map { it.jsonObject }) {
            val question = Question(q.int("id")!!, q.int("chapter")!!)
            question.sort = q.int("sort") ?: 0
            question.topic = q.str("topic").orEmpty()
            question.difficulty = q.str("difficulty") ?: "easy"
            question.questionHtml = q.str("q")!!
            question.options = (q["o"] as JsonArray).map { (it as JsonPrimitive).content }
            question.correct = q.str("ans")!!
            question.imagePath = q.str("img").orEmpty()
            question.explanationHtml = q.str("exp_html").orEmpty()
            question.explanationText = q.str("exp") ?: stripTags(question.explanationHtml)
            question.languageMode = chapters.getValue(question.chapterId).lang
            questions[question.id] = question
        }
        for (u in seed.getValue("users").jsonArray.map { it.jsonObject }) {
            val user = User(u.int("id")!!, u.str("role")!!)
            user.firstName = u.str("first_name").orEmpty()
            user.lastName = u.str("last_name").orEmpty()
            user.studentName = u.str("student_name") ?: "${user.firstName} ${user.lastName}".trim()
            user.schoolName = u.str("school_name").orEmpty()
            user.email = u.str("email").orEmpty()
            user.mobile = u.str("mobile").orEmpty()
            user.loginProvider = u.str("login_provider") ?: "otp"
            (u["subjects"] as? JsonArray)?.forEach { user.subjects += (it as JsonPrimitive).content }
            if (user.subjects.isNotEmpty()) {
                user.paid = true
                user.subscriptionType = if (user.subjects.size > 1) "combo" else "single"
                user.paymentId = "pay_seed${user.id}"
                user.validTill = LocalDate.now().plusDays(200).toString()
            }
            users[user.id] = user
        }
        nextUserId = (users.keys.maxOrNull() ?: 0) + 1
        nextQuestionId = (questions.keys.maxOrNull() ?: 0) + 1
        // Past practice, so the leaderboard, analysis and revision have something to show.
        for (h in (seed["history"] as? JsonArray).orEmpty().map { it.jsonObject }) {
            val ended = LocalDateTime.now().minusDays(h.int("days_ago")?.toLong() ?: 0).minusMinutes(h.int("minutes_ago")?.toLong() ?: 30)
            val session = startSession(users.getValue(h.int("user")!!), chapters.getValue(h.int("chapter")!!), 1, ended.minusMinutes(10))
            h.getValue("answers").jsonObject.forEach { (id, a) -> session.answers[id.toInt()] = (a as JsonPrimitive).content }
            session.answers.keys.forEach { session.times[it] = 30 + it % 7 * 5 }
            session.endedAt = ended
        }
    }

    fun newUser(role: String) = User(nextUserId++, role).also { users[it.id] = it }

    fun newQuestion(chapterId: Int) = Question(nextQuestionId++, chapterId).also { questions[it.id] = it }

    fun subject(key: String) = subjects.firstOrNull { it.key == key }

    fun subjectLabel(ch: Chapter) = subject(ch.subject)?.label(ch.lang) ?: ch.subject

    fun mediumLabel(lang: String) = languages[lang] ?: lang

    /** Subject, then language, then sort order: how chapters are listed outside one subject's page. */
    val catalogueOrder: Comparator<Chapter> = compareBy(
        { c -> subjects.indexOfFirst { it.key == c.subject } }, { c -> languages.keys.indexOf(c.lang) }, { it.sort }, { it.id },
    )

    fun chaptersOf(subject: String, lang: String) =
        chapters.values.filter { it.subject == subject && it.lang == lang }.sortedWith(compareBy({ it.sort }, { it.id }))

    /** Chapter groups of one subject and language, in sort order. */
    fun groupsOf(subject: String, lang: String) = chaptersOf(subject, lang).groupBy { it.groupKey }.toList()

    fun locked(user: User, ch: Chapter): Boolean =
        ch.subject !in user.subjects && groupsOf(ch.subject, ch.lang).indexOfFirst { it.first == ch.groupKey } >= FREE_CHAPTER_LIMIT

    fun published(ch: Chapter) = questions.values.filter { it.chapterId == ch.id && it.publishStatus == "published" }
        .sortedWith(compareBy({ it.sort }, { it.id }))

    fun startSession(user: User, ch: Chapter, level: Int, at: LocalDateTime, picked: List<Question> = published(ch)) =
        Session(sessions.size + 1, user.id, ch, level, picked, at).also { sessions += it }

    fun submittedBy(user: User) = sessions.filter { it.userId == user.id && it.submitted }.sortedWith(compareBy({ it.endedAt }, { it.id }))

    /** Ids of questions answered wrongly and not answered right since, oldest mistake first. */
    fun dueIds(user: User): Set<Int> {
        val due = LinkedHashSet<Int>()
        for (s in submittedBy(user)) for ((id, answer) in s.answers) {
            if (s.key[id] == answer) due.remove(id) else due.add(id)
        }
        return due.filterTo(LinkedHashSet()) { questions[it]?.publishStatus == "published" }
    }

    fun attemptStatus(user: User, questionId: Int): String {
        val last = submittedBy(user).lastOrNull { questionId in it.answers } ?: return "unattempted"
        return if (last.key[questionId] == last.answers[questionId]) "correct" else "incorrect"
    }

    // JSON shapes, keyed exactly as the app's SerialNames.

    fun userJson(u: User) = obj(
        "id" to u.id, "role" to u.role, "first_name" to u.firstName, "last_name" to u.lastName,
        "full_name" to "${u.firstName} ${u.lastName}".trim().ifBlank { u.studentName },
        "student_name" to u.studentName, "school_name" to u.schoolName, "email" to u.email, "mobile" to u.mobile,
        "paid" to if (u.paid) "paid" else "unpaid", "is_paid" to u.paid, "subscription_type" to u.subscriptionType,
        "purchased_subjects" to u.subjects, "subjects_unlocked" to u.subjects, "payment_id" to u.paymentId,
        "valid_till" to u.validTill, "login_provider" to u.loginProvider, "profile_picture" to u.profilePicture,
    )

    fun folderJson(u: User, ch: Chapter) =
        obj("chapter_id" to ch.id, "title" to ch.title, "total_questions" to published(ch).size, "locked" to locked(u, ch))

    fun groupJson(u: User, ch: Chapter) = obj("key" to ch.groupKey, "title" to ch.groupTitle, "locked" to locked(u, ch))

    fun sessionJson(u: User, s: Session) = obj(
        "id" to s.id, "chapter_id" to s.chapter.id, "level" to s.level, "status" to if (s.submitted) "submitted" else "started",
        "question_count" to s.questions.size, "subject_key" to s.chapter.subject, "subject_label" to subjectLabel(s.chapter),
        "group" to groupJson(u, s.chapter), "folder" to folderJson(u, s.chapter), "chapter_name" to s.chapter.title,
        "started_at" to s.startedAt.format(STAMP), "ended_at" to s.endedAt?.format(STAMP).orEmpty(),
    )

    fun questionJson(u: User, q: Question) = obj(
        "id" to q.id, "chapter_id" to q.chapterId, "topic" to q.topic, "subtopic" to q.subtopic, "difficulty" to q.difficulty,
        "question_text" to q.questionText, "question_html" to q.questionHtml, "question_image_path" to q.imagePath,
        "explanation" to q.explanationText, "explanation_html" to q.explanationHtml, "correct_option" to q.correct,
        "options" to OPTION_KEYS.zip(q.options).toMap(), "bookmarked" to (bookmarks[u.id]?.containsKey(q.id) == true),
    )

    fun chapterRefJson(ch: Chapter) = obj(
        "chapter_id" to ch.id, "chapter_name" to ch.title, "subject_key" to ch.subject, "subject_label" to subjectLabel(ch),
        "medium_key" to ch.lang, "medium_label" to mediumLabel(ch.lang),
    )

    fun uploaderQuestionJson(q: Question): JsonObject {
        val ch = chapters.getValue(q.chapterId)
        return JsonObject(
            obj("id" to q.id) + chapterRefJson(ch) + obj(
                "topic" to q.topic, "subtopic" to q.subtopic, "difficulty" to q.difficulty, "paper_type" to q.paperType,
                "district" to q.district, "question_type" to q.questionType, "question_text" to q.questionText,
                "question_html" to q.questionHtml, "option_a" to q.options[0], "option_b" to q.options[1],
                "option_c" to q.options[2], "option_d" to q.options[3], "correct_option" to q.correct,
                "question_image_path" to q.imagePath, "explanation_text" to q.explanationText,
                "explanation_html" to q.explanationHtml, "explanation_image_path" to q.explanationImagePath,
                "sort_order" to q.sort, "publish_status" to q.publishStatus, "review_status" to q.reviewStatus,
                "language_mode" to q.languageMode,
            ),
        )
    }
}
