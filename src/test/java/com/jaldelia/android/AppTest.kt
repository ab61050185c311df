package com.jaldelia.android

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldelia.android.data.repository.JaldeliaRepository
import com.jaldelia.android.data.repository.PreferenceStore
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
    @get:Rule(order = 0)
    val api = ApiRule(savedMobile)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
