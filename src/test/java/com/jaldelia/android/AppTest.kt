package com.jaldelia.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldelia.android.data.repository.JaldeliaRepository
import com.jaldelia.android.data.repository.PreferenceStore
import com.jaldelia.android.ui.viewmodel.AppViewModel
import com.jaldelia.stub.api.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith

/**
 * A fresh API stand-in for each test, on a free port of this machine. With savedMobile, that
 * account is signed in before the app starts, as a saved session the app then restores.
 */
class ApiRule(private val savedMobile: String?) : ExternalResource() {
    lateinit var server: ApiServer
    val baseUrl: String get() = server.baseUrl

    override fun before() {
        server = ApiServer(keySecret = "test-secret").start()
        if (savedMobile != null) login(savedMobile)
    }

    override fun after() = server.stop()

    /** Signs in through the app's own repository, which saves the base URL and token. */
    fun login(mobile: String): String = runBlocking {
        val repository = repository()
        val challenge = repository.mobileChallenge(baseUrl)
        val (a, b) = Regex("""(\d+) \+ (\d+)""").find(challenge.prompt)!!.destructured
        repository.mobileLogin(baseUrl, mobile, challenge.challengeToken, a.toInt() + b.toInt()).accessToken
    }

    fun repository() = JaldeliaRepository(PreferenceStore(ApplicationProvider.getApplicationContext()))
}

@RunWith(AndroidJUnit4::class)
abstract class AppTest(savedMobile: String? = null) {
    /** AndroidViewModelFactory keeps the first test's Application in a static: forget it. */
    @get:Rule(order = -1)
    val freshViewModelFactory = object : ExternalResource() {
        override fun before() =
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
    }

    @get:Rule(order = 0)
    val api = ApiRule(savedMobile)

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /** The state of the view model the app runs on. */
    val state get() = ViewModelProvider(compose.activity)[AppViewModel::class.java].uiState.value

    fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /** A bottom bar item: selectable, and without the drawer item's "Open ..." line. */
    fun tab(label: String) = compose.onNode(isSelectable() and hasText(label) and !hasText("Open", substring = true)).performClick()

    fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
