package com.jaldelia.android

import kotlinx.coroutines.runBlocking
import org.junit.Test

/** J10 and J11 for Neha (seeded: one session, 3 right in chapter 401, score 12). */
class LeaderboardAnalysisTest : AppTest("9000000013") {
    /** A practice session over HTTP through the repository: answers by question id, 20 s each. */
    private fun practise(subject: String, chapterId: Int, vararg answers: Pair<Int, String>) = runBlocking {
        val repository = api.repository()
        val sessionId = repository.startSession("english", subject, chapterId).session.id
        repository.submitSession(sessionId, answers.associate { "${it.first}" to it.second }, answers.associate { "${it.first}" to 20 })
    }

    @Test
    fun leaderboardAndAnalysisShowTheServersFiguresAndRefresh() {
        practise("science", 101, 10101 to "a", 10102 to "c", 10103 to "a") // 3 right: 12
        practise("math", 301, 30101 to "c", 30102 to "a") // 1 right, 1 wrong, 1 skipped: 3
        waitForText("Science")

        tab("Leaderboard")
        waitForText("27 pts")
        listOf("#1", "Neha Yadav", "Gold", "You", "#2", "Priya Sharma", "19 pts").forEach { waitForText(it) }

        tab("Analysis")
        listOf(
            "Tests attempted: 3", "Average score: 9.0", "Accuracy: 87.5%", "Correct: 7 · Incorrect: 1 · Skipped: 1",
            "Time: 4 min 5 s", "Strongest subject: Science (100.0%)", "Weakest subject: Mathematics (80.0%)",
            "Attempted 5 · Correct 4 · Incorrect 1",
        ).forEach { waitForText(it) }
        waitForText("2 tests, 80.0% accuracy", substring = true)

        // Both screens keep what they loaded until Refresh fetches again.
        practise("science", 102, 10201 to "b") // 1 right, 2 skipped: 4
        click("Refresh")
        waitForText("Tests attempted: 4")
        tab("Leaderboard")
        waitForText("27 pts")
        click("Refresh")
        waitForText("31 pts")
    }
}
