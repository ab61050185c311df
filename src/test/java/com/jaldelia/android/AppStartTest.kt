/*
 * Drives start-up and sign-in on top of AppTest, which starts a fresh API server per test and,
 * given a mobile, signs it in so the app restores that session. AppScreenTest adds the mobile
 * sign-in steps, solving the arithmetic challenge from the view model's state. The tests cover a
 * wrong answer, profile completion by mobile and Google, an access token, a rejected saved token,
 * and a restored session changing language and visiting each main screen.
 */
package com.jaldelia.android

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.jaldelia.android.ui.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource

/** Shared steps of the sign-in tests. */
abstract class AppScreenTest(savedMobile: String? = null) : AppTest(savedMobile) {
    /** Answers the "What is a + b?" challenge shown on the login screen, rightly or wrongly. */
    fun answerChallenge(right: Boolean) {
        waitForText("What is", substring = true)
        // The numbers come from the state's prompt, not the screen; the first "N + M" match is
        // used, and the test fails at !! if there is none.
        val (a, b) = Regex("""(\d+) \+ (\d+)""").find(state.loginChallenge!!.prompt)!!.destructured
        val sum = a.toInt() + b.toInt()
        // Picks the first option whose equality with the sum matches right: for 3 + 4 with options
        // 6, 7 and 9, a right answer picks 7 and a wrong one picks 6.
        click(state.loginChallenge!!.options.first { (it == sum) == right }.toString())
        click("Continue with mobile")
    }

    fun signInByMobile(mobile: String, right: Boolean = true) {
        type("API base URL", api.baseUrl)
        type("Mobile number", mobile)
        click("Verify you're human")
        answerChallenge(right)
    }
}

class AppStartTest : AppScreenTest() {
    @Test
    fun freshStartShowsLoginAndWrongAnswerDropsTheChallenge() {
        waitForText("Verify you're human")
        // A wrong answer must be refused, leave no session and bring back the verify button for a
        // new challenge.
        signInByMobile("9000000012", right = false)
        waitForText("Human verification failed. Please try again.", substring = true)
        waitForText("Verify you're human")
        assertEquals(null, state.session)
    }

    @Test
    fun newMobileLearnerCompletesTheProfileThenSeesSubjects() {
        signInByMobile("9876543210")
        waitForText("Complete your profile")
        type("Student name", "Kavya Singh")
        type("School name", "City School")
        click("Save profile")
        waitForText("Profile saved successfully.")
        waitForText("Science")
        waitForText("Hello, Kavya Singh")
    }

    @Test
    fun googleAccountSignsInThroughProfileCompletion() {
        type("API base URL", api.baseUrl)
        click("Continue with Google")
        // Cancelling first checks its message; the second try then completes sign-in.
        click("Cancel")
        waitForText("Google sign-in was cancelled.")
        click("Continue with Google")
        type("Email", "new.learner@example.com")
        click("Continue")
        waitForText("Complete your profile")
        type("Student name", "Meera Das")
        type("School name", "Hill School")
        click("Save profile")
        waitForText("Hello, Meera Das")
        val user = api.server.store.users.values.first { it.email == "new.learner@example.com" }
        assertEquals("google", user.loginProvider)
    }

    @Test
    fun accessTokenConnectsAnUploaderToTheDashboard() {
        // The token comes from the server through the repository and is then typed in, so only the
        // token path is exercised.
        val token = api.login("9000000001")
        type("API base URL", api.baseUrl)
        type("Access token", token)
        click("Connect with access token")
        waitForText("Connected to Jaldelia API.")
        compose.waitUntil(10_000) { state.uploaderStats != null }
        waitForText("Dashboard")
    }
}

class ExpiredStartTest : AppScreenTest("9000000011") {
    /** The saved token is rejected before MainActivity starts. */
    @get:Rule(order = 1)
    val expireToken = object : ExternalResource() {
        // Order 1 runs after ApiRule has signed in and saved the token and before the compose rule
        // launches MainActivity, so the server no longer knows the saved token.
        override fun before() = api.server.store.tokens.clear()
    }

    @Test
    fun savedSessionWithARejectedTokenStartsOnLogin() {
        waitForText("Saved session expired. Please sign in again.")
        waitForText("Verify you're human")
    }
}

class RestoredStartTest : AppScreenTest("9000000011") {
    @Test
    fun hindiReloadsTheSubjectsInHindi() {
        waitForText("Science")
        click("Hindi")
        waitForText("विज्ञान")
        assertEquals("hindi", state.language)
    }

    @Test
    fun drawerAndBottomBarReachEachPrimaryScreen() {
        waitForText("Science")
        compose.onNodeWithContentDescription("Menu").performClick()
        click("Open Leaderboard")
        compose.waitUntil(10_000) { state.leaderboard.isNotEmpty() }
        tab("Analysis")
        compose.waitUntil(10_000) { state.analysis != null }
        tab("Profile")
        waitForText("Sign out")
        tab("Home")
        waitForText("Hello, Priya Sharma")
        // Posts a message through the same view model the state getter reads, then checks that
        // Dismiss clears it.
        ViewModelProvider(compose.activity)[AppViewModel::class.java].showMessage("Hello there")
        click("Dismiss")
        compose.waitUntil(10_000) { state.message == null }
    }
}
