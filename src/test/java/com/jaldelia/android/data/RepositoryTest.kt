/*
 * Checks how JaldeliaRepository builds requests and turns answers into results or errors. It uses
 * a MockWebServer that answers each request with the next response queued by reply. The repository
 * keeps its base URL and token in a PreferenceStore over the Robolectric application context.
 * Sign-in calls take the base URL as an argument, while the other calls here need store.baseUrl
 * set first. Recorded requests are read back with takeRequest to check their paths, headers and
 * bodies.
 */
package com.jaldelia.android.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jaldelia.android.data.repository.JaldeliaRepository
import com.jaldelia.android.data.repository.PreferenceStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** JaldeliaRepository and ApiClient against a scripted HTTP server. */
@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    /**
     * Started at construction, so the next line can take base from it; base ends in /api/v1/.
     */
    private val server = MockWebServer().apply { start() }
    private val base = server.url("/api/v1/").toString()
    private val store = PreferenceStore(ApplicationProvider.getApplicationContext())
    private val repository = JaldeliaRepository(store)
    /**
     * A minimal user object, which is enough for the repository to accept an answer.
     */
    private val user = """{"id":12,"role":"student"}"""

    /**
     * Shuts the server down after each test; each test instance builds its own server.
     */
    @After fun stop() = server.shutdown()

    /**
     * Queues one response; queued responses are sent in order, one per request.
     */
    private fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun failure(call: suspend () -> Any?): String? =
        runCatching { runBlocking { call() } }.exceptionOrNull()?.message

    @Test
    fun loginSavesTheSessionOnlyAfterTheServerAnsweredWithData() {
        // An earlier session, which the failed sign-ins below must leave in place.
        store.baseUrl = "http://old/api/v1/"
        store.accessToken = "old"
        // A 200 answer with status error fails with the server's message.
        reply("""{"status":"error","message":"Human verification failed."}""")
        assertEquals("Human verification failed.", failure { repository.mobileLogin(base, "9000000012", "c", 5) })
        reply("""{"message":"Too many tries"}""", 429)
        assertEquals("Too many tries", failure { repository.mobileLogin(base, "9000000012", "c", 5) })
        // Without a message, the repository falls back to its own text.
        reply("""{"status":"error"}""")
        assertEquals("Authentication failed.", failure { repository.authenticate(base, "t2") })
        assertEquals("http://old/api/v1/" to "old", store.baseUrl to store.accessToken)

        // Only a successful answer with data saves the base URL and the new token.
        reply("""{"status":"ok","data":{"access_token":"t1","user":$user}}""")
        runBlocking { repository.mobileLogin(base, "9000000012", "c", 5) }
        assertEquals(base to "t1", store.baseUrl to store.accessToken)
        // This answer carries no token, so the token passed to authenticate, t2, is the one saved.
        reply("""{"status":"ok","data":{"user":$user}}""")
        runBlocking { repository.authenticate(base, "t2") }
        assertEquals("t2", store.accessToken)
    }

    @Test
    fun httpErrorsReadTheServersMessage() {
        fun challengeError(code: Int, body: String): String? {
            reply(body, code)
            return failure { repository.mobileChallenge(base) }
        }
        // Debug details are appended in brackets as type, file and line.
        assertEquals("Bad input [E:f:9]", challengeError(422, """{"message":"Bad input","debug":{"type":"E","file":"f","line":9}}"""))
        // A blank file is dropped, giving [E:9], and a line sent as a string still counts.
        assertEquals("Bad input [E:9]", challengeError(422, """{"message":"Bad input","debug":{"type":"E","file":" ","line":"9"}}"""))
        // A blank message counts as none, so the raw body becomes the error.
        assertEquals("""{"message":" "}""", challengeError(400, """{"message":" "}"""))
        // A non-JSON body is shown as it is, with the trailing newline trimmed.
        assertEquals("<h1>Bad gateway</h1>", challengeError(502, "<h1>Bad gateway</h1>\n"))
        // An empty body leaves only the status code and what was being loaded.
        assertEquals("HTTP 404 while loading verification.", challengeError(404, ""))
        store.baseUrl = base
        reply("""{"message":"Sign in again"}""", 401)
        // A 401 from an authenticated call still surfaces the server's message.
        assertEquals("Sign in again", failure { repository.subscriptionPlans() })
    }

    @Test
    fun submitSessionFailsUnlessTheStatusIsOk() {
        store.baseUrl = base
        // A submission fails unless its status is ok, giving the server's message or a fixed
        // fallback; an ok status returns normally.
        reply("""{"status":"error","message":"Already submitted."}""")
        assertEquals("Already submitted.", failure { repository.submitSession(7, mapOf("1" to "a"), mapOf("1" to 3)) })
        reply("""{"status":"failed"}""")
        assertEquals("Could not submit answers.", failure { repository.submitSession(7, emptyMap(), emptyMap()) })
        reply("""{"status":"ok"}""")
        assertNull(failure { repository.submitSession(7, emptyMap(), emptyMap()) })
    }

    @Test
    fun subscriptionCallsReachCreateOrderTwoLevelsUpWithTheBearerToken() {
        store.baseUrl = base
        store.accessToken = "tok"
        reply("""{"status":"ok","data":{"key_id":"k","user":$user}}""")
        runBlocking { repository.subscriptionPlans() }
        reply("""{"status":"ok","data":{"order_id":"o1","amount":29900,"key_id":"k","plan_type":"combo"}}""")
        runBlocking { repository.createSubscriptionOrder("combo", emptyList()) }
        reply("""{"status":"ok","data":{"user":$user}}""")
        runBlocking { repository.verifySubscriptionPayment("p1", "o1", "sig") }
        // Takes the three recorded requests in the order they were sent.
        val calls = List(3) { server.takeRequest() }
        // Although base ends in /api/v1/, these calls go to /create_order.php at the server root,
        // two path levels up. The mode is chosen by method and query: a GET with mode=plans, a
        // plain POST for the order, and a POST with mode=verify.
        assertEquals(
            listOf("GET /create_order.php?mode=plans", "POST /create_order.php", "POST /create_order.php?mode=verify"),
            calls.map { "${it.method} ${it.path}" },
        )
        calls.forEach { assertEquals("Bearer tok", it.getHeader("Authorization")) }
        // Verification posts the three values under the razorpay_ field names, in this order.
        assertEquals("""{"razorpay_payment_id":"p1","razorpay_order_id":"o1","razorpay_signature":"sig"}""", calls[2].body.readUtf8())
    }

    @Test
    fun aBlankTokenSendsNoAuthorizationHeader() {
        store.baseUrl = base
        // A token of only whitespace counts as no token.
        store.accessToken = " "
        reply("""{"status":"ok","data":{"key_id":"k","user":$user}}""")
        runBlocking { repository.subscriptionPlans() }
        assertNull(server.takeRequest().getHeader("Authorization"))
    }
}
