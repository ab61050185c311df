package com.jaldelia.android.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldelia.android.ApiRule
import com.jaldelia.android.data.model.UploaderQuestionDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app's repository against the in-process API stand-in, one area per test. */
@RunWith(AndroidJUnit4::class)
class ApiStandInTest {
    @get:Rule val api = ApiRule(null)
    private val repo by lazy { api.repository() }

    /**
     * Returns the message of whatever the call throws, or null when the call succeeds.
     */
    private fun failure(call: suspend () -> Any?): String? =
        runCatching { runBlocking { call() } }.exceptionOrNull()?.message

    @Test
    fun newMobileSignsInAfterTheRightAnswerAndCompletesTheProfile() = runBlocking {
        suspend fun answered(offset: Int) = repo.mobileChallenge(api.baseUrl).let { c ->
            val (a, b) = Regex("""(\d+) \+ (\d+)""").find(c.prompt)!!.destructured
            assertTrue(a.toInt() + b.toInt() in c.options)
            repo.mobileLogin(api.baseUrl, "9876543210", c.challengeToken, a.toInt() + b.toInt() + offset)
        }
        assertEquals("Human verification failed. Please try again.", failure { answered(1) })
        val session = answered(0)
        // A new mobile account must still fill in its profile, and its mobile is locked because it
        // signed in by mobile.
        assertTrue(session.profileRequired && session.profile!!.mobileLocked)
        assertTrue(repo.currentUser().profileRequired)
        val done = repo.completeProfile("Ravi Singh", "City School", "9876543210", "otp")
        // Completing the profile clears profileRequired and saves the student name.
        assertEquals(false to "Ravi Singh", done.profileRequired to repo.currentUser().user.studentName)
    }

    @Test
    fun learnerPractisesAChapterAndSeesItCounted() = runBlocking {
        api.login("9000000012")
        assertEquals(false, repo.subjects("english").subjects.first { it.key == "science" }.unlocked)
        val chapters = repo.chapters("english", "science")
        // While unpaid, only the third science chapter group is locked, and chapter 104 refuses a
        // session.
        assertEquals(listOf(false, false, true), chapters.chapters.map { it.locked })
        assertEquals(listOf(101, 102), repo.folders("english", "science", "motion").folders.map { it.chapterId })
        assertEquals("This chapter is locked. Subscribe to unlock it.", failure { repo.startSession("english", "science", 104) })

        val id = repo.startSession("english", "science", 101).session.id
        val questions = repo.sessionQuestions(id).questions
        // Answers the first question right and the second wrong, picking whichever of a or b is
        // not correct, and leaves the rest unanswered. The times of 7 and 5 seconds give the total
        // of 12.
        val (right, wrong) = questions
        val answers = mapOf("${right.id}" to right.correctOption, "${wrong.id}" to if (wrong.correctOption == "a") "b" else "a")
        repo.submitSession(id, answers, mapOf("${right.id}" to 7, "${wrong.id}" to 5))
        val summary = repo.sessionResult(id).summary
        assertEquals(
            listOf(questions.size, 2, 1, 1, questions.size - 2, 3, 12),
            with(summary) { listOf(totalQuestions, totalAttempted, correct, incorrect, skipped, score, totalTimeSeconds) },
        )

        // Adding and then removing a bookmark leaves none.
        assertEquals("add", repo.toggleBookmark(right.id, true).action)
        assertEquals(listOf(right.id), repo.bookmarks().bookmarks.values.flatten().map { it.questionId })
        repo.toggleBookmark(right.id, false)
        assertTrue(repo.bookmarks().bookmarks.values.flatten().isEmpty())
        assertEquals(1, repo.revisionOverview().sections.single { it.chapterId == 101 }.dueQuestions)
        assertEquals(3, repo.analysis().overview.totalTestsAttempted)
        assertEquals(13, repo.leaderboard().leaders.single { it.isCurrentUser }.score)
    }

    @Test
    fun uploaderKeepsTheQuestionBankAndLearnersAreRefused() = runBlocking {
        api.login("9000000001")
        val total = repo.uploaderDashboard().stats.totalQuestions
        // The chapter filter returns only chapter 101's questions.
        assertTrue(repo.uploaderQuestions(chapterId = 101).questions.all { it.chapterId == 101 })
        // The draft has no id, so saving it creates a question and the total grows by one.
        val draft = UploaderQuestionDto(chapterId = 101, questionHtml = "<p>Unit of speed?</p>", optionA = "m/s", optionB = "m", optionC = "s", optionD = "kg")
        val created = repo.saveUploaderQuestion(draft)
        assertEquals(total + 1, repo.uploaderDashboard().stats.totalQuestions)
        // The copy keeps the created id, so this save updates the question rather than adding one.
        val updated = repo.saveUploaderQuestion(created.copy(topic = "Speed"))
        // The subject, medium, chapter and search filters together find only that question.
        assertEquals(created.id to "Speed", updated.id to repo.uploaderQuestions("science", "english", 101, "unit of speed").questions.single().topic)
        assertEquals(created.id, repo.deleteUploaderQuestion(created.id))
        assertTrue(repo.uploaderQuestions(search = "unit of speed").questions.isEmpty())

        api.login("9000000012")
        assertEquals("Only uploaders can use the dashboard.", failure { repo.uploaderDashboard() })
    }

    @Test
    fun onlyAVerifiedPaymentUnlocksTheSubjects() = runBlocking {
        api.login("9000000012")
        assertEquals(listOf("single", "combo"), repo.subscriptionPlans().plans.map { it.type })
        val order = repo.createSubscriptionOrder("combo", emptyList())
        // The combo costs 299, and the amount comes in hundredths: 299 × 100 = 29900.
        assertEquals(29900, order.amount)
        // A wrong signature is refused, and the user stays unpaid.
        assertEquals("Payment verification failed.", failure { repo.verifySubscriptionPayment("pay_1", order.orderId, "bad") })
        assertEquals(false, repo.currentUser().user.isPaid)
        val paid = repo.verifySubscriptionPayment("pay_1", order.orderId, api.server.paymentSignature("${order.orderId}|pay_1")).user
        assertEquals(true to listOf("science", "math"), paid.isPaid to paid.subjectsUnlocked)
        assertTrue(repo.chapters("english", "science").chapters.none { it.locked })
        // Chapter 104, locked before, now starts a session.
        assertEquals(104, repo.startSession("english", "science", 104).session.chapterId)
    }
}
