/*
 * Tests practice as a learner whose session AppTest restores: a locked chapter, answering and
 * timing, results, rotation, bookmarks and revision. The helpers wait on the view model's state or
 * on screen text. answer moves Robolectric's clock forward before tapping, so the app records a
 * known time for each answer. Some set-up goes straight through the repository to the test server.
 */
package com.jaldelia.android

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import com.jaldelia.android.data.model.QuestionDto
import com.jaldelia.android.ui.viewmodel.AppUiState
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock

/** J7-J9 as an unpaid learner (Neha): science english has groups Motion, Force (free) and Atoms (locked). */
class PracticeTest : AppTest(savedMobile = "9000000013") {
    /**
     * Re-reads the view model's state on each poll.
     */
    private fun waitFor(check: (AppUiState) -> Boolean) = compose.waitUntil(10_000) { check(state) }

    /**
     * Needs one node holding both texts, so the label and its value must share a merged row node.
     */
    private fun waitForRow(label: String, value: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(label) and hasText(value)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The back dispatcher is run on the UI thread.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    private fun answer(question: QuestionDto, right: Boolean, afterSeconds: Long) {
        // Takes the first option whose key equals correctOption when right, or the first other one
        // when not, and returns its shown text.
        val option = question.options.entries.first { (it.key == question.correctOption) == right }.value
        waitForText(option)
        // The clock moves before the tap, so the time recorded for this answer is afterSeconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(afterSeconds))
        click(option)
    }

    @Test
    fun lockedChapterRefused_practiseFolder_resultMatches_timeAddsUp_practiseAgain() {
        click("Science")
        click("Atoms and Molecules")
        click("Atoms: Laws of Chemical Combination")
        waitForText("This chapter is locked. Subscribe to unlock it.")
        // A locked chapter must not start a session.
        assertEquals(null, state.activeSessionId)
        back()
        click("Motion")
        click("Motion: Distance and Displacement")
        waitFor { it.questions.size == 3 }
        // Destructuring needs at least two questions and ignores the third.
        val (q1, q2) = state.questions
        // q1 answered twice (4 s, then 2 s more), q2 wrong after 3 s, q3 skipped.
        answer(q1, right = false, afterSeconds = 4)
        answer(q1, right = true, afterSeconds = 2)
        waitForText("Explanation")
        // Times add up per question: 4 s for the wrong try plus 2 s for the right one give 6.
        assertEquals(6, state.questionTimes[q1.id])
        click("Next")
        answer(q2, right = false, afterSeconds = 3)
        click("Submit")
        // q1 right, q2 wrong and q3 skipped give 2 of 3 attempted and 1 of 2 correct, so 50.0%;
        // the time is 6 + 3 = 9 s.
        listOf("Attempted" to "2 of 3", "Correct" to "1", "Incorrect" to "1", "Skipped" to "1", "Accuracy" to "50.0%", "Score" to "3", "Time" to "0m 9s")
            .forEach { (label, value) -> waitForRow(label, value) }
        waitForText("Good effort, keep practising.")
        val firstSession = state.activeSessionId
        click("Practise again")
        // A new session counts only once its id differs, questions have loaded and the old answers
        // are cleared.
        waitFor { it.activeSessionId != firstSession && it.questions.isNotEmpty() && it.selectedAnswers.isEmpty() }
        waitForText(q1.questionText)
    }

    @Test
    fun turningThePhoneKeepsTheSessionAndBackReturnsToFoldersThenChapters() {
        click("Science")
        click("Motion")
        click("Motion: Distance and Displacement")
        waitForText("Question 1 of 3")
        val question = state.questions.first()
        // Recreating the activity keeps the view model, so the same question must come back.
        compose.activityRule.scenario.recreate()
        waitForText(question.questionText)
        // Back goes first to the folder list, then to the subject's chapters.
        back()
        waitForText("Motion: Distance and Displacement")
        back()
        waitForText("Atoms and Molecules")
    }

    @Test
    fun bookmarkInSessionShowsInBookmarks_toggledOffDoesNot() {
        click("Science")
        click("Motion")
        click("Motion: Distance and Displacement")
        waitFor { it.questions.isNotEmpty() }
        val (question, unmarked) = state.questions
        click("Bookmark")
        waitForText("Bookmarked")
        // The second question is bookmarked, then toggled off again.
        click("Next")
        click("Bookmark")
        // Tapping the Bookmarked button turns the bookmark off again.
        click("Bookmarked")
        // Waits for the state to record the toggle before leaving the session.
        waitFor { !it.questions[1].bookmarked }
        tab("Home")
        click("Bookmarks")
        waitForText(question.questionText)
        waitForText("Science")
        compose.onAllNodes(hasText(unmarked.questionText)).assertCountEquals(0)
    }

    @Test
    fun revisionSectionStartsWeakSessionOnWrongAnswer() {
        // Set-up: one earlier session answered wrongly on 10102, right on 10101.
        runBlocking {
            val repository = api.repository()
            val session = repository.startSession("english", "science", 101).session.id
            // The empty map sends no time for either question.
            repository.submitSession(session, mapOf("10101" to "a", "10102" to "b"), emptyMap())
        }
        click("Revision")
        waitForText("You have 1 question to revise.")
        click("Start revision")
        // Revision must hold only the question answered wrongly.
        waitFor { it.questions.map(QuestionDto::id) == listOf(10102) }
        waitForText("Which quantity has magnitude only?")
    }
}
