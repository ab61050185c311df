// Part of the stand-in for the app's PHP API (not the real server): the learner's endpoints under
// practice/, from the catalogue through sessions to bookmarks, revision, analysis and leaderboard.
package com.jaldelia.stub.api

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

private val DAY_LABEL = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)

private fun Call.language(): String {
    val lang = param("lang").lowercase().ifEmpty { "english" }
    return if (lang in store.languages) lang else fail("Unknown language: $lang.")
}

private fun Call.subject(): Subject = store.subject(param("subject").lowercase()) ?: fail("Unknown subject.")

private fun Call.subjectMeta(s: Subject, lang: String): JsonObject {
    val ids = store.chaptersOf(s.key, lang).map { it.id }
    return obj("key" to s.key, "label" to s.label(lang), "start_chapter_id" to (ids.minOrNull() ?: 0), "end_chapter_id" to (ids.maxOrNull() ?: 0))
}

/** The caller's own session; anyone else's is reported as missing. */
private fun Call.ownSession(id: Int?): Session =
    store.sessions.getOrNull((id ?: 0) - 1)?.takeIf { it.userId == user.id } ?: fail("Session not found.")

fun Routes.practiceRoutes() {
    get("practice/subjects.php") {
        val lang = language()
        val subjects = store.subjects.map { s ->
            val unlocked = s.key in user.subjects
            JsonObject(subjectMeta(s, lang) + obj(
                "icon" to s.icon, "unlocked" to unlocked, "premium_required" to !unlocked,
                "access_label" to if (unlocked) "Unlocked" else "Free preview",
            ))
        }
        obj("language" to lang, "user" to store.userJson(user), "subjects" to subjects)
    }

    get("practice/chapters.php") {
        val lang = language()
        val subject = subject()
        val groups = store.groupsOf(subject.key, lang).map { (key, folders) ->
            val first = folders.first()
            obj(
                "group_key" to key, "title" to first.groupTitle, "primary_id" to first.id, "variant_count" to folders.size,
                "total_questions" to folders.sumOf { store.published(it).size }, "locked" to store.locked(user, first),
                "variants" to folders.map { store.folderJson(user, it) },
            )
        }
        obj("language" to lang, "subject" to subjectMeta(subject, lang), "free_chapter_limit" to FREE_CHAPTER_LIMIT, "chapters" to groups)
    }

    get("practice/folders.php") {
        val lang = language()
        val subject = subject()
        val folders = store.chaptersOf(subject.key, lang).filter { it.groupKey == param("group") }
        if (folders.isEmpty()) fail("Chapter not found.")
        obj(
            "language" to lang, "subject" to subject.key, "group" to store.groupJson(user, folders.first()),
            "folders" to folders.map { store.folderJson(user, it) },
        )
    }

    post("practice/sessions/start.php") {
        val chapter = int("chapter_id")?.let { store.chapters[it] } ?: fail("Chapter not found.")
        // The chapter id decides: a revision section may belong to another subject or language
        // than the one the app has selected.
        if (store.locked(user, chapter)) fail("This chapter is locked. Subscribe to unlock it.")
        val level = maxOf(1, int("level") ?: 1)
        val picked = if (level == 1) store.published(chapter) else store.dueIds(user).let { due -> store.published(chapter).filter { it.id in due } }
        if (picked.isEmpty()) fail(if (level == 1) "This chapter has no questions yet." else "No questions to revise in this chapter yet.")
        val session = store.startSession(user, chapter, level, LocalDateTime.now(), picked)
        message = "Session started."
        obj("session" to store.sessionJson(user, session))
    }

    get("practice/sessions/questions.php") {
        val session = ownSession(param("session_id").toIntOrNull())
        obj("session" to store.sessionJson(user, session), "questions" to session.questions.map { store.questionJson(user, it) })
    }

    post("practice/sessions/submit.php") {
        val session = ownSession(int("session_id"))
        if (session.submitted) fail("This session has already been submitted.")
        (body["answers"] as? JsonObject)?.forEach { (key, value) ->
            val id = key.trim().toIntOrNull()
            val answer = (value as? JsonPrimitive)?.content?.trim()?.lowercase()
            if (id != null && id in session.key && answer in OPTION_KEYS) session.answers[id] = answer!!
        }
        (body["question_times"] as? JsonObject)?.forEach { (key, value) ->
            val id = key.trim().toIntOrNull()
            val seconds = (value as? JsonPrimitive)?.let { it.intOrNull ?: it.content.toDoubleOrNull()?.toInt() }
            if (id != null && id in session.key && seconds != null) session.times[id] = maxOf(0, seconds)
        }
        session.endedAt = LocalDateTime.now()
        message = "Answers submitted."
        obj("session_id" to session.id, "status" to "submitted")
    }

    get("practice/sessions/result.php") {
        val session = ownSession(param("session_id").toIntOrNull())
        if (!session.submitted) fail("This session has not been submitted yet.")
        val attempted = session.answers.size
        val accuracy = percent(session.correct, attempted)
        val remark = when {
            attempted == 0 -> "No questions attempted."
            accuracy >= 80 -> "Excellent work!"
            accuracy >= 50 -> "Good effort, keep practising."
            else -> "Needs more practice."
        }
        val summary = obj(
            "total_questions" to session.questions.size, "total_attempted" to attempted, "correct" to session.correct,
            "incorrect" to session.incorrect, "skipped" to session.questions.size - attempted, "accuracy" to accuracy,
            "score" to session.score, "remark" to remark, "total_time_seconds" to session.times.values.sum(),
        )
        obj("session" to store.sessionJson(user, session), "summary" to summary)
    }

    get("practice/bookmarks/list.php") {
        val marks = store.bookmarks[user.id].orEmpty().entries.mapNotNull { (id, mark) -> store.questions[id]?.let { it to mark } }
        val grouped = LinkedHashMap<String, MutableList<JsonObject>>()
        val ordered = marks.sortedWith(compareBy<Pair<Question, Bookmark>, Chapter>(store.catalogueOrder) { store.chapters.getValue(it.first.chapterId) }
            .thenByDescending { it.second.at })
        for ((question, mark) in ordered) {
            val chapter = store.chapters.getValue(question.chapterId)
            grouped.getOrPut(store.subjectLabel(chapter)) { mutableListOf() } += JsonObject(
                obj("question_id" to question.id, "level" to mark.level, "bookmarked_at" to mark.at.format(STAMP)) +
                    store.chapterRefJson(chapter) +
                    obj("attempt_status" to store.attemptStatus(user, question.id), "question" to store.questionJson(user, question)),
            )
        }
        obj("bookmarks" to grouped)
    }

    post("practice/bookmarks/toggle.php") {
        val question = int("question_id")?.let { store.questions[it] } ?: fail("Question not found.")
        val action = str("action").orEmpty().trim().lowercase().ifEmpty { "add" }
        val marks = store.bookmarks.getOrPut(user.id) { LinkedHashMap() }
        when (action) {
            "add" -> marks.getOrPut(question.id) { Bookmark(maxOf(1, int("level") ?: 1), LocalDateTime.now()) }
            "remove" -> marks.remove(question.id)
            else -> fail("Unknown bookmark action.")
        }
        message = if (action == "add") "Bookmark added." else "Bookmark removed."
        obj("action" to action, "question_id" to question.id, "chapter_id" to question.chapterId)
    }

    get("practice/revision/list.php") {
        val due = store.dueIds(user).mapNotNull { store.questions[it] }
        val sections = due.groupBy { store.chapters.getValue(it.chapterId) }.entries
            .sortedWith(compareBy(store.catalogueOrder) { it.key })
            .map { (chapter, questions) ->
                val n = questions.size
                JsonObject(
                    obj(
                        "key" to "chapter-${chapter.id}-level-2", "title" to chapter.title,
                        "description" to "$n ${if (n == 1) "question" else "questions"} you answered wrongly. Try again.",
                        "level" to 2, "available" to !store.locked(user, chapter), "due_questions" to n,
                    ) + store.chapterRefJson(chapter),
                )
            }
        val mentor = when (due.size) {
            0 -> "No mistakes to revise yet. Keep practising!"
            1 -> "You have 1 question to revise."
            else -> "You have ${due.size} questions to revise."
        }
        obj("mentor_message" to mentor, "sections" to sections)
    }

    get("practice/analysis.php") {
        val done = store.submittedBy(user)
        // Per subject: (attempted, accuracy, json), for subjects with at least one submitted session.
        val performance = store.subjects.mapNotNull { s ->
            val mine = done.filter { it.chapter.subject == s.key }.ifEmpty { return@mapNotNull null }
            val correct = mine.sumOf { it.correct }
            val attempted = correct + mine.sumOf { it.incorrect }
            val json = obj(
                "subject_key" to s.key, "subject_label" to s.label(mine.last().chapter.lang), "attempted" to attempted,
                "correct" to correct, "incorrect" to attempted - correct, "accuracy" to percent(correct, attempted),
            )
            Triple(attempted, percent(correct, attempted), json)
        }
        val rated = performance.filter { it.first > 0 }
        val correct = done.sumOf { it.correct }
        val incorrect = done.sumOf { it.incorrect }
        val overview = obj(
            "total_tests_attempted" to done.size,
            "average_score" to if (done.isEmpty()) 0.0 else round2(done.map { it.score }.average()),
            "accuracy" to percent(correct, correct + incorrect), "correct" to correct, "incorrect" to incorrect,
            "skipped" to done.sumOf { it.questions.size - it.answers.size }, "total_time_seconds" to done.sumOf { it.times.values.sum() },
            "strongest_subject" to rated.maxByOrNull { it.second }?.third, "weakest_subject" to rated.minByOrNull { it.second }?.third,
        )
        val trend = done.groupBy { it.endedAt!!.toLocalDate() }.map { (day, sessions) ->
            val right = sessions.sumOf { it.correct }
            obj(
                "label" to day.format(DAY_LABEL), "date" to day.toString(), "tests_attempted" to sessions.size,
                "accuracy" to percent(right, right + sessions.sumOf { it.incorrect }),
            )
        }
        obj("student" to store.userJson(user), "overview" to overview, "subject_performance" to performance.map { it.third }, "trend" to trend)
    }

    get("practice/leaderboard.php") {
        val me = user
        val ranked = store.users.values.filter { it.role == "student" }
            .map { u -> u to store.sessions.filter { it.userId == u.id && it.submitted }.sumOf { it.score } }
            .sortedWith(compareByDescending<Pair<User, Int>> { it.second }.thenBy { it.first.id })
        val leaders = ranked.mapIndexed { i, (u, score) ->
            obj(
                "rank" to i + 1, "user_id" to u.id, "student_name" to u.displayName, "profile_picture" to u.profilePicture,
                "score" to score, "badge" to listOf("Gold", "Silver", "Bronze").getOrElse(i) { "" }, "is_paid" to u.paid,
                "is_current_user" to (u.id == me.id),
            )
        }
        obj("leaders" to leaders, "generated_at" to LocalDateTime.now().format(STAMP))
    }
}
