// Part of the stand-in for the app's PHP API (not the real server): sign-in and profile (auth/),
// the question uploader's dashboard (uploader/) and the subscription checkout (/create_order.php).
package com.jaldelia.stub.api

import com.jaldelia.stub.signin.StandInGoogleSignIn
import java.security.MessageDigest
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private val TEN_DIGITS = Regex("\\d{10}")
private const val CHALLENGE_MILLIS = 5 * 60 * 1000L
private const val MAX_PICTURE_BYTES = 5 * 1024 * 1024

private class Plan(
    val type: String,
    val title: String,
    val price: Int,
    val originalPrice: Int,
    val description: String,
    val cta: String,
    val subjects: List<String>,
)

private val PLANS = listOf(
    Plan("single", "Single Subject", 199, 299, "Unlock every chapter of one subject for a year.", "Choose a subject", emptyList()),
    Plan("combo", "Science + Maths Combo", 299, 499, "Unlock every chapter of Science and Mathematics for a year.", "Get the combo", listOf("science", "math")),
)

/** Issues a fresh Bearer token for [user] and answers with the AuthPayload shape. */
private fun Call.signIn(user: User, created: Boolean, provider: String): JsonObject {
    val token = randomToken()
    store.tokens[token] = user.id
    user.loginProvider = provider
    message = if (created) "Account created." else "Signed in."
    val profile = obj(
        "student_name" to user.studentName, "school_name" to user.schoolName, "mobile" to user.mobile, "email" to user.email,
        "mobile_locked" to (provider == "otp"), "provider" to provider,
    )
    return obj(
        "access_token" to token, "token_type" to "Bearer", "user" to store.userJson(user), "profile_required" to user.profileRequired,
        "profile" to profile, "provider" to provider, "was_created" to created,
    )
}

private fun Call.userPayload() = obj("user" to store.userJson(user), "profile_required" to user.profileRequired)

/** Reads and checks the two names every profile form sends. */
private fun Call.names(): Pair<String, String> {
    val name = str("student_name").orEmpty().trim()
    val school = str("school_name").orEmpty().trim()
    if (name.isEmpty() || school.isEmpty()) fail("Student name and school name are required.")
    return name to school
}

private fun setNames(user: User, names: Pair<String, String>) {
    user.studentName = names.first
    user.schoolName = names.second
    user.firstName = names.first.substringBefore(' ')
    user.lastName = names.first.substringAfter(' ', "").trim()
}

private fun Call.uploader(): User =
    user.also { if (it.role != "uploader" && it.role != "admin") fail("Only uploaders can use the dashboard.") }

fun Routes.accountRoutes() {
    get("auth/mobile-challenge.php", 422, public = true) {
        val now = System.currentTimeMillis()
        store.challenges.entries.removeIf { it.value.second < now }
        val a = 2 + randomInt(8)
        val b = 1 + randomInt(9)
        val options = linkedSetOf(a + b)
        while (options.size < 4) options += maxOf(1, a + b - 5 + randomInt(11))
        val token = randomToken(24)
        store.challenges[token] = (a + b) to now + CHALLENGE_MILLIS
        obj("challenge_token" to token, "prompt" to "What is $a + $b?", "options" to options.shuffled())
    }

    post("auth/mobile-login.php", 422, public = true) {
        val mobile = str("mobile").orEmpty().trim()
        if (!mobile.matches(TEN_DIGITS)) fail("Enter a valid 10-digit mobile number.")
        // A challenge is spent by any answer, right or wrong.
        val challenge = store.challenges.remove(str("challenge_token").orEmpty())
        if (challenge == null || challenge.second < System.currentTimeMillis() || int("challenge_answer") != challenge.first) {
            fail("Human verification failed. Please try again.")
        }
        val existing = store.users.values.firstOrNull { it.mobile == mobile }
        signIn(existing ?: store.newUser("student").also { it.mobile = mobile }, existing == null, "otp")
    }

    post("auth/firebase-login.php", 422, public = true) {
        val email = StandInGoogleSignIn.verifyIdToken(str("id_token").orEmpty(), server.googleClientId)
            ?: fail("Google sign-in could not be verified.")
        val existing = store.users.values.firstOrNull { it.email.equals(email, ignoreCase = true) }
        signIn(existing ?: store.newUser("student").also { it.email = email }, existing == null, "google")
    }

    get("auth/me.php") { userPayload() }

    post("auth/complete-profile.php") {
        val names = names()
        val mobile = str("mobile").orEmpty().trim()
        if (user.mobile.isEmpty() && mobile.isNotEmpty()) {
            if (!mobile.matches(TEN_DIGITS)) fail("Enter a valid 10-digit mobile number.")
            if (store.users.values.any { it.mobile == mobile && it !== user }) fail("This mobile number belongs to another account.")
            user.mobile = mobile
        }
        setNames(user, names)
        str("provider")?.trim()?.takeIf { it.isNotEmpty() }?.let { user.loginProvider = it }
        message = "Profile saved."
        userPayload()
    }

    post("auth/profile-update.php") {
        val names = names()
        val picture = parts.firstOrNull { it.filename != null && it.data.isNotEmpty() }
        if (picture != null) {
            val ext = picture.filename!!.substringAfterLast('.', "").lowercase().takeIf { it in setOf("png", "jpg", "jpeg", "gif", "webp") }
                ?: when (picture.contentType?.lowercase()) {
                    "image/png" -> "png"
                    "image/jpeg" -> "jpg"
                    "image/gif" -> "gif"
                    "image/webp" -> "webp"
                    else -> fail("The profile picture must be a PNG, JPEG, GIF or WebP image.")
                }
            if (picture.data.size > MAX_PICTURE_BYTES) fail("The profile picture must be 5 MB or smaller.")
            store.uploads.remove(user.profilePicture.substringAfter("/uploads/", ""))
            val name = "profile/${user.id}-${++store.uploadCount}.$ext"
            store.uploads[name] = picture.data to contentTypeOf(name)
            // The Host the app used, so an emulator reaching the server as 10.0.2.2 can load the picture.
            val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server.port}"
            user.profilePicture = "http://$host/api/v1/uploads/$name"
        }
        setNames(user, names)
        message = "Profile updated."
        userPayload()
    }
}

fun Routes.uploaderRoutes() {
    get("uploader/dashboard.php") {
        val me = uploader()
        val all = store.questions.values
        fun count(subject: String) = all.count { store.chapters[it.chapterId]?.subject == subject }
        val stats = obj(
            "total_questions" to all.size, "total_chapters" to store.chapters.size,
            "science_questions" to count("science"), "math_questions" to count("math"),
        )
        val chapters = store.chapters.values.sortedWith(store.catalogueOrder).map {
            obj(
                "id" to it.id, "name" to it.title, "subject_key" to it.subject, "subject_label" to store.subjectLabel(it),
                "medium_key" to it.lang, "medium_label" to store.mediumLabel(it.lang),
            )
        }
        obj("user" to store.userJson(me), "stats" to stats, "chapters" to chapters)
    }

    get("uploader/questions.php") {
        uploader()
        val subject = param("subject")
        val medium = param("medium")
        val chapterId = param("chapter_id").toIntOrNull() ?: 0
        val search = param("search")
        val found = store.questions.values.filter { q ->
            val ch = store.chapters.getValue(q.chapterId)
            (subject.isEmpty() || ch.subject.equals(subject, true)) && (medium.isEmpty() || ch.lang.equals(medium, true)) &&
                (chapterId == 0 || ch.id == chapterId) &&
                (search.isEmpty() || listOf(q.questionText, q.questionHtml, q.topic).any { it.contains(search, ignoreCase = true) })
        }.sortedWith(compareBy<Question, Chapter>(store.catalogueOrder) { store.chapters.getValue(it.chapterId) }.thenBy { it.sort }.thenBy { it.id })
        obj("questions" to found.map(store::uploaderQuestionJson))
    }

    post("uploader/save-question.php") {
        uploader()
        val chapter = int("chapter_id")?.let { store.chapters[it] } ?: fail("Choose a valid chapter.")
        val html = str("question_html").orEmpty().trim()
        if (stripTags(html).isEmpty() && !html.contains("<img", ignoreCase = true)) fail("Question text is required.")
        val options = OPTION_KEYS.map { str("option_$it").orEmpty().trim() }
        if (options.any { it.isEmpty() }) fail("All four options are required.")
        val correct = str("correct_option").orEmpty().trim().lowercase()
        if (correct !in OPTION_KEYS) fail("Choose the correct option.")
        val id = int("question_id") ?: 0
        val question = if (id == 0) store.newQuestion(chapter.id) else store.questions[id] ?: fail("Question not found.")
        // Keys the app leaves out hold its defaults (see UploaderSaveRequest).
        question.chapterId = chapter.id
        question.topic = str("topic").orEmpty().trim()
        question.subtopic = str("subtopic").orEmpty().trim()
        question.difficulty = str("difficulty").orEmpty().trim()
        question.paperType = str("paper_type").orEmpty().trim()
        question.district = str("district").orEmpty().trim()
        question.questionType = str("question_type") ?: "mcq"
        question.questionHtml = html
        question.options = options
        question.correct = correct
        question.explanationHtml = str("explanation_html").orEmpty().trim()
        question.explanationText = stripTags(question.explanationHtml)
        question.sort = int("sort_order") ?: 0
        question.publishStatus = str("publish_status") ?: "published"
        question.reviewStatus = str("review_status") ?: "reviewed"
        question.languageMode = str("language_mode").orEmpty()
        question.imagePath = str("existing_question_image_path").orEmpty().trim()
        question.explanationImagePath = str("existing_explanation_image_path").orEmpty().trim()
        message = if (id == 0) "Question created." else "Question updated."
        obj("question" to store.uploaderQuestionJson(question))
    }

    post("uploader/delete-question.php") {
        uploader()
        val id = int("question_id") ?: 0
        store.questions.remove(id) ?: fail("Question not found.")
        store.bookmarks.values.forEach { it.remove(id) }
        message = "Question deleted."
        obj("question_id" to id)
    }
}

fun Routes.paymentRoutes() {
    get("/create_order.php", 400) {
        if (param("mode") != "plans") fail("Unknown mode.")
        val plans = PLANS.map {
            obj(
                "type" to it.type, "title" to it.title, "price" to it.price, "original_price" to it.originalPrice,
                "discount_amount" to it.originalPrice - it.price, "description" to it.description, "cta" to it.cta,
                "requires_subject_selection" to it.subjects.isEmpty(), "selected_subjects" to it.subjects,
                "unlocked_subjects" to it.subjects, "bonus_subjects" to emptyList<String>(),
            )
        }
        obj("key_id" to server.keyId, "currency" to "INR", "plans" to plans, "user" to store.userJson(user))
    }

    post("/create_order.php", 422) {
        when (param("mode")) {
            "" -> createOrder()
            "verify" -> verifyPayment()
            else -> fail("Unknown mode.", 400)
        }
    }
}

private fun Call.createOrder(): JsonObject {
    val plan = PLANS.firstOrNull { it.type == str("plan_type")?.trim() } ?: fail("Choose a valid plan.")
    val picked = (body["selected_subjects"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.content?.trim() }.distinct()
    val subjects = plan.subjects.ifEmpty {
        if (picked.size != 1 || store.subject(picked[0]) == null) fail("Choose one subject for this plan.")
        picked
    }
    if (user.subjects.containsAll(subjects)) fail("These subjects are already unlocked.")
    val orderId = "order_" + (1..14).joinToString("") { ALPHANUMERIC[randomInt(ALPHANUMERIC.length)].toString() }
    store.orders[orderId] = Order(orderId, user.id, plan.type, subjects)
    message = "Order created."
    return obj(
        "order_id" to orderId, "amount" to plan.price * 100, "currency" to "INR", "key_id" to server.keyId,
        "plan_type" to plan.type, "selected_subjects" to subjects, "subjects_unlocked" to subjects, "name" to "Jaldelia",
        "description" to plan.title + if (plan.subjects.isEmpty()) ": " + store.subject(subjects[0])!!.label("english") else "",
        "prefill" to obj("name" to user.displayName, "email" to user.email, "contact" to user.mobile),
    )
}

private const val ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

private fun Call.verifyPayment(): JsonObject {
    val paymentId = str("razorpay_payment_id").orEmpty().trim()
    val orderId = str("razorpay_order_id").orEmpty().trim()
    val signature = str("razorpay_signature").orEmpty().trim()
    val order = store.orders[orderId]
    val expected = server.paymentSignature("$orderId|$paymentId")
    val genuine = MessageDigest.isEqual(expected.toByteArray(), signature.toByteArray())
    if (order == null || order.userId != user.id || paymentId.isEmpty() || !genuine || (order.paymentId ?: paymentId) != paymentId) {
        fail("Payment verification failed.", 400)
    }
    order.paymentId = paymentId
    user.paid = true
    user.subscriptionType = order.plan
    user.subjects += order.subjects.filter { it !in user.subjects }
    user.subjects.sortBy { key -> store.subjects.indexOfFirst { it.key == key } }
    user.paymentId = paymentId
    user.validTill = LocalDate.now().plusDays(365).toString()
    message = "Payment verified. Your subjects are unlocked."
    return obj("user" to store.userJson(user), "profile_required" to user.profileRequired, "payment_id" to paymentId, "order_id" to orderId, "status" to "paid")
}
