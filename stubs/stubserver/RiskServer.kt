// Stand-in for the Cybertonica risk service that the SDK ru.cydatia.sdk posts to (SdkConfig's
// SERVER_BASE_URL, which can't be had): a local HTTP server (JDK com.sun.net.httpserver) on
// 127.0.0.1 that reads the posts as RequestSender writes them, keeps them, and answers what the
// SDK parses: the dynamic configuration and alerts for the data posts (SdkCore), captchas and
// verification results for the log events (CaptchaApi).
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.ChaCha20ParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs

/**
 * Answers the data posts with [config] (ConfigurationKey names to values, kept an hour), asking to
 * leave out no data type. Stop it with [close].
 */
class RiskServer(private val config: Map<String, String> = emptyMap()) : AutoCloseable {

    /** A post as it arrived: its path and its data, deciphered where it came enciphered. */
    class Received(val path: String, val enciphered: Boolean, val data: JSONObject) {
        override fun toString() = "POST $path${if (enciphered) " (enciphered)" else ""}: $data"
    }

    val received = CopyOnWriteArrayList<Received>()

    /** Captcha id to the answer expected. */
    private val captchas = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val (status, answer) = try {
                answer(exchange)
            } catch (e: Exception) {
                400 to "cannot read the post: $e"
            }
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange): Pair<Int, String> {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        var body = exchange.requestBody.readBytes()
        // RequestSender names gzip on every post but gzips only what it enciphers: Base64 of the
        // nonce and the ChaCha20 text, keyed by SHA-256 of "team:session" (the address names both).
        val enciphered = body.size > 2 && body[0] == 0x1f.toByte() && body[1] == 0x8b.toByte()
        if (enciphered) {
            val raw = Base64.getDecoder().decode(GZIPInputStream(body.inputStream()).readBytes())
            body = chacha(Cipher.DECRYPT_MODE, key(query["team"], query["session_id"]), raw.copyOf(12), raw.copyOfRange(12, raw.size))
        }
        val data = JSONObject(String(body))
        received += Received(exchange.requestURI.path, enciphered, data)
        val session = data.optString("session_id")
        return when {
            data.has("event") -> 200 to captchaRequest(data.getString("event"), session)
            data.has("captcha_session") -> verify(data)
            else -> 200 to dataAnswer(data.optString("team"), session)
        }
    }

    /** The configuration, and alerts enciphered for the session: how many data posts it holds. */
    private fun dataAnswer(team: String, session: String): String {
        val nonce = ByteArray(12).also { random.nextBytes(it) }
        val alerts = JSONObject().put("session_id", session).put("posts", dataPosts(session)).toString()
        val sealed = nonce + chacha(Cipher.ENCRYPT_MODE, key(team, session), nonce, alerts.toByteArray())
        return JSONObject().put("config", JSONObject(config)).put("config_ttl", 3_600_000)
            .put("ignored_data", JSONArray()).put("alerts", Base64.getEncoder().encodeToString(sealed)).toString()
    }

    /** "v1": the number of data posts held for the session; "v2": a picture captcha, a point to tap. */
    private fun captchaRequest(event: String, session: String): String {
        if (event == "v1") {
            return JSONObject().put("number", dataPosts(session)).toString()
        }
        val id = UUID.randomUUID().toString()
        val point = "${20 + random.nextInt(280)},${20 + random.nextInt(400)}"
        captchas[id] = point
        return JSONObject().put("id", id).put("data", point).toString()
    }

    /** A captcha is passed by typing what it shows or tapping within 10 px of its point; either way it is used up. */
    private fun verify(data: JSONObject): Pair<Int, String> {
        val expected = captchas.remove(data.getString("captcha_session")) ?: return 404 to "unknown captcha"
        val (x, y) = expected.split(",").map { it.toInt() }
        val taps = data.optJSONArray("coords") ?: JSONArray()
        val passed = data.optString("captcha") == expected ||
            (0 until taps.length()).any { abs(taps.getJSONArray(it).getInt(0) - x) <= 10 && abs(taps.getJSONArray(it).getInt(1) - y) <= 10 }
        return 200 to if (passed) "passed" else "failed"
    }

    private fun dataPosts(session: String) =
        received.count { it.data.optString("session_id") == session && !it.data.has("event") && !it.data.has("captcha_session") }

    private fun key(team: String?, session: String?) =
        MessageDigest.getInstance("SHA-256").digest("$team:$session".toByteArray())

    private fun chacha(mode: Int, key: ByteArray, nonce: ByteArray, input: ByteArray): ByteArray =
        Cipher.getInstance("ChaCha20", "SunJCE").run {
            init(mode, SecretKeySpec(key, "ChaCha20"), ChaCha20ParameterSpec(nonce, 0))
            doFinal(input)
        }
}
