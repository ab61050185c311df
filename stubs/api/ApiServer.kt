// Part of the stand-in for the app's PHP API (not the real server): the HTTP side, with routing,
// the reply envelope, Bearer tokens, request bodies (JSON and multipart) and uploaded files.
package com.jaldelia.stub.api

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

const val UNAUTHORIZED = "Unauthorized. Please sign in again."

/** A refusal: its message goes back in the error envelope with the given HTTP code. */
class ApiError(val code: Int, message: String) : Exception(message)

class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray)

typealias Handler = Call.() -> JsonObject

class Route(val refusal: Int, val public: Boolean, val handler: Handler)

class Routes {
    val table = HashMap<String, Route>()

    /** [refusal] is the HTTP code of this endpoint's business refusals; only [public] ones skip the Bearer check. */
    fun get(path: String, refusal: Int = 200, public: Boolean = false, handler: Handler) = table.put("GET $path", Route(refusal, public, handler))

    fun post(path: String, refusal: Int = 200, public: Boolean = false, handler: Handler) = table.put("POST $path", Route(refusal, public, handler))
}

/** One request: its query, its body, and the signed-in user once asked for. */
class Call(val exchange: HttpExchange, val store: Store, val server: ApiServer, val refusal: Int, bytes: ByteArray) {
    val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore("=")) to decode(it.substringAfter("=", "")) }
    private val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
    val parts: List<Part> = if (contentType.startsWith("multipart/form-data", true)) parseMultipart(bytes, contentType) else emptyList()
    val body: JsonObject = when {
        parts.isNotEmpty() || bytes.all { it.toInt().toChar().isWhitespace() } -> JsonObject(emptyMap())
        else -> runCatching { Json.parseToJsonElement(String(bytes, Charsets.UTF_8)) as JsonObject }
            .getOrElse { throw ApiError(400, "The request body must be a JSON object.") }
    }
    var message = "OK"

    val user: User by lazy {
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().trim()
        val id = if (token.startsWith("Bearer ", true)) store.tokens[token.substring(7).trim()] else null
        id?.let { store.users[it] } ?: throw ApiError(401, UNAUTHORIZED)
    }

    fun fail(message: String, code: Int = refusal): Nothing = throw ApiError(code, message)

    fun str(key: String) = body.str(key) ?: parts.firstOrNull { it.name == key && it.filename == null }?.data?.toString(Charsets.UTF_8)

    fun int(key: String) = body.int(key)

    fun param(key: String) = query[key].orEmpty().trim()
}

class ApiServer(
    port: Int = 0,
    private val keySecret: String,
    seedFile: Path = Path.of("stubs/api/seed.json"),
    val googleClientId: String = "jaldelia-local-web-client",
    val keyId: String = "rzp_test_standin",
) {
    val store = Store(seedFile)
    private val uploadsDir: Path = (seedFile.toAbsolutePath().parent ?: Path.of(".")).resolve("uploads").normalize()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val pool: ExecutorService = Executors.newFixedThreadPool(4)
    private val routes = Routes().apply {
        accountRoutes()
        practiceRoutes()
        uploaderRoutes()
        paymentRoutes()
    }
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v1/"

    fun start(): ApiServer {
        http.createContext("/") { handle(it) }
        http.executor = pool
        http.start()
        return this
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    /** Lowercase hex HMAC-SHA256 of [data] under the Razorpay key secret. */
    fun paymentSignature(data: String): String = hmacHex(keySecret, data)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val method = exchange.requestMethod.uppercase()
            val relative = if (path.startsWith("/api/v1/")) path.removePrefix("/api/v1/") else path
            val upload = relative.removePrefix("/").takeIf { method == "GET" && it.startsWith("uploads/") }
            if (upload != null) return serveUpload(exchange, decode(upload.removePrefix("uploads/")))
            val route = routes.table["$method $relative"]
                ?: if (routes.table.keys.any { it.endsWith(" $relative") }) throw ApiError(405, "Method not allowed.")
                else throw ApiError(404, "Not found.")
            val call = Call(exchange, store, this, route.refusal, exchange.requestBody.readAllBytes())
            val data = synchronized(store) {
                if (!route.public) call.user
                route.handler(call)
            }
            send(exchange, 200, obj("status" to "ok", "data" to data, "message" to call.message))
        } catch (e: ApiError) {
            send(exchange, e.code, obj("status" to "error", "message" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, obj("status" to "error", "message" to "Server error: ${e.message}"))
        } finally {
            exchange.close()
        }
    }

    private fun serveUpload(exchange: HttpExchange, name: String) {
        val held = synchronized(store) { store.uploads[name] }
        val file = uploadsDir.resolve(name).normalize()
        val (bytes, type) = when {
            held != null -> held
            file.startsWith(uploadsDir) && Files.isRegularFile(file) -> Files.readAllBytes(file) to contentTypeOf(name)
            else -> throw ApiError(404, "Not found.")
        }
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun send(exchange: HttpExchange, code: Int, reply: JsonObject) {
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: System.getenv("API_PORT")?.toIntOrNull() ?: 8080
    var secret = System.getenv("RAZORPAY_KEY_SECRET")?.takeIf { it.isNotBlank() } ?: args.getOrNull(1)
    if (secret == null) {
        secret = randomToken(18)
        println("RAZORPAY_KEY_SECRET not set; using generated secret: $secret")
    }
    val seed = System.getenv("API_SEED_FILE")?.let { Path.of(it) } ?: Path.of("stubs/api/seed.json")
    val server = ApiServer(port = port, keySecret = secret, seedFile = seed).start()
    println("Stand-in API listening at ${server.baseUrl}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
}

// Small helpers shared by the handlers.

private val random = SecureRandom()

fun randomToken(bytes: Int = 32): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { random.nextBytes(it) })

fun decode(text: String): String = runCatching { URLDecoder.decode(text, "UTF-8") }.getOrDefault(text)

fun randomInt(bound: Int) = random.nextInt(bound)

fun hmacHex(secret: String, data: String): String {
    val mac = javax.crypto.Mac.getInstance("HmacSHA256")
    mac.init(javax.crypto.spec.SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
    return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
}

fun contentTypeOf(name: String) = when (name.substringAfterLast('.').lowercase()) {
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "gif" -> "image/gif"
    "webp" -> "image/webp"
    else -> "application/octet-stream"
}

fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(value.map(::toJson))
    else -> JsonPrimitive(value.toString())
}

fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { it.first to toJson(it.second) })

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content

fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.let { it.intOrNull ?: it.content.trim().toIntOrNull() }

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

/** Splits a multipart/form-data body on its boundary; each part keeps its raw bytes. */
fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim().trim('"')
    if (boundary.isEmpty()) return emptyList()
    val delimiter = "--$boundary".toByteArray()
    val blankLine = "\r\n\r\n".toByteArray()
    val parts = mutableListOf<Part>()
    var at = indexOf(body, delimiter, 0)
    while (at >= 0) {
        val start = at + delimiter.size + 2
        val next = indexOf(body, delimiter, start)
        if (next < 0) break
        val headerEnd = indexOf(body, blankLine, start)
        if (headerEnd in 0 until next) {
            val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            parts += Part(name, filename, type, body.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, next - 2)))
        }
        at = next
    }
    return parts
}
