package com.jaldelia.android

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.jaldelia.android.data.model.UploaderQuestionDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** J14: the question bank of an uploader whose session is restored; the screen is tall enough for the editor. */
@Config(qualifiers = "+h2000dp")
class UploaderTest : AppTest("9000000001") {
    /** Scrolls the dashboard's list to the node showing [text], once there is one. */
    private fun node(text: String): SemanticsNodeInteraction {
        compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess }
        return compose.onNodeWithText(text)
    }

    private fun tap(text: String) = node(text).performClick()

    private fun enter(field: String, text: String) = node(field).performTextReplacement(text)

    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun filtersAddsEditsAndDeletesQuestions() {
        waitForText("Total questions: 56")
        tap("Science")
        tap("Motion: Distance and Displacement")
        enter("Search", "unit")
        tap("Apply")
        gone("Which quantity has magnitude only?")
        node("The SI unit of displacement is:")

        // Added to the chosen chapter; the server refuses it until the question has its text.
        tap("Add question")
        tap("Save")
        waitForText("Question text is required.")
        enter("Question (text or HTML)", "Which zebra runs fastest?")
        listOf("A", "B", "C", "D").forEach { enter("Option $it", "Zebra $it") }
        tap("B")
        tap("Save")
        waitForText("Question created successfully.")

        // The new question (sort order 0) heads the reloaded list.
        node("Which zebra runs fastest?")
        compose.onAllNodesWithText("Edit").onFirst().performClick()
        enter("Question (text or HTML)", "Which zebra runs slowest?")
        tap("Save")
        waitForText("Question updated successfully.")
        node("Which zebra runs slowest?")

        // A learner practising that chapter gets it; a learner's token gets no dashboard.
        runBlocking {
            api.login("9000000013")
            val repository = api.repository()
            val session = repository.startSession("english", "science", 101).session
            assertTrue(repository.sessionQuestions(session.id).questions.any { it.questionHtml == "Which zebra runs slowest?" })
            assertEquals("Only uploaders can use the dashboard.", runCatching { repository.uploaderDashboard() }.exceptionOrNull()?.message)
            api.login("9000000001")
        }

        compose.onAllNodesWithText("Delete").onFirst().performClick()
        waitForText("Question removed from the dashboard.")
        gone("Which zebra runs slowest?")
    }

    @Test
    fun listsBySortOrderThenId() {
        // Saved so that the server's order (chapter first) differs from the list's.
        fun save(chapterId: Int, sortOrder: Int, text: String) = runBlocking {
            api.repository().saveUploaderQuestion(UploaderQuestionDto(chapterId = chapterId, questionHtml = text, optionA = "1", optionB = "2", optionC = "3", optionD = "4", sortOrder = sortOrder))
        }
        save(103, 2, "Zorder second")
        save(102, 1, "Zorder first")
        save(101, 2, "Zorder third")
        enter("Search", "zorder")
        tap("Apply")
        node("Zorder third")
        val tops = listOf("first", "second", "third").map { compose.onNodeWithText("Zorder $it").getBoundsInRoot().top }
        assertEquals(tops.sorted(), tops)
    }
}
