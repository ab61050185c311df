// Stand-in for Google/Firebase sign-in: a sign-in service is not rebuilt here. It issues and checks
// JWT-like ID tokens signed with a key private to this stand-in, so the app's login screen and the
// stand-in API server can agree on who signed in without any outside service.
package com.jaldelia.stub.signin

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

object StandInGoogleSignIn {
    private const val ISSUER = "stand-in-sign-in"
    private const val SIGNING_KEY = "jaldelia-stand-in-sign-in-key-7c41d2"
    private val encoder = Base64.getUrlEncoder().withoutPadding()
    private val decoder = Base64.getUrlDecoder()

    /** Returns a signed token for [email], addressed to the app's [webClientId]. */
    fun issueIdToken(webClientId: String, email: String): String {
        val normalized = email.trim().lowercase()
        val header = buildJsonObject {
            put("alg", "HS256")
            put("typ", "JWT")
        }
        val payload = buildJsonObject {
            put("iss", ISSUER)
            put("aud", webClientId)
            put("email", normalized)
            put("sub", subjectFor(normalized))
            put("iat", System.currentTimeMillis() / 1000)
        }
        val signed = encode(header.toString().toByteArray()) + "." + encode(payload.toString().toByteArray())
        return signed + "." + encode(sign(signed))
    }

    /** Returns the e-mail the token was issued for, or null when it is forged or meant for another client. */
    fun verifyIdToken(idToken: String, clientId: String): String? {
        val parts = idToken.trim().split(".")
        if (parts.size != 3) return null
        return runCatching {
            val expected = sign(parts[0] + "." + parts[1])
            if (!MessageDigest.isEqual(expected, decoder.decode(parts[2]))) return null
            val payload = Json.parseToJsonElement(String(decoder.decode(parts[1]))).jsonObject
            fun field(key: String) = (payload[key] as? JsonPrimitive)?.content
            if (field("iss") != ISSUER || field("aud") != clientId) return null
            field("email")?.takeIf { it.contains("@") }
        }.getOrNull()
    }

    private fun subjectFor(email: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(email.toByteArray())
        return digest.take(10).joinToString("") { ((it.toInt() and 0xff) % 100).toString().padStart(2, '0') }
    }

    private fun sign(data: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(SIGNING_KEY.toByteArray(), "HmacSHA256"))
        return mac.doFinal(data.toByteArray())
    }

    private fun encode(bytes: ByteArray): String = encoder.encodeToString(bytes)
}
