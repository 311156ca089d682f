/*
 * Checks the risk SDK against a local RiskServer, reusing StartRisk.run and StartRisk.ask, which
 * idle the Robolectric main looper until a callback fires. One test checks that the example's
 * posts and captcha answers arrive. One checks that bad settings throw
 * InvalidConfigurationException and leave earlier values in place. One checks the circuit breaker.
 * Every test uses the object from getInstance, which StartRisk.run also fetches, so the session id
 * check relies on both being the same object. Settings such as the proxy URL, user id and read
 * timeout can stay on it from one test to the next.
 */
package ru.cydatia.sdk

import android.app.Application
import android.os.Looper
import java.net.ConnectException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.cydatia.sdk.StartRisk.Companion.ask
import ru.cydatia.sdk.exc.InvalidConfigurationException
import stubserver.RiskServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RiskTest {

    private val sdk = Cybertonica.getInstance()

    @Test
    fun exampleStartsAndSends() {
        // The server is given TRACKING_MAX_INTERVAL 120 to send back. The getProperty check below
        // returning "120" shows the SDK applied the configuration it received in the service's
        // reply.
        RiskServer(mapOf("TRACKING_MAX_INTERVAL" to "120")).use { server ->
            val lines = StartRisk.run(RuntimeEnvironment.getApplication(), server)
            // Only enciphered requests count, and comparing as a set ignores their order and any
            // repeated path.
            val posts = server.received.filter { it.enciphered }
            assertEquals(setOf("/v3/fingerprint", "/v3/tracking"), posts.map { it.path }.toSet())
            posts.forEach {
                // StartRisk.run set the event to ("login", "order-1"), so each post must carry
                // that extid and the SDK's current session id.
                assertEquals(sdk.sessionId, it.data.getString("session_id"))
                assertEquals("order-1", it.data.getString("extid"))
            }
            assertEquals("120", sdk.getProperty(ConfigurationKey.TRACKING_MAX_INTERVAL))
            // The lines also hold the start, alert and captcha texts, so only these three are
            // required to be present.
            assertTrue(lines.containsAll(listOf("getCaptcha: number 2", "verifyCaptcha: result passed", "verifyCaptchaV2: result passed")))
        }
    }

    @Test
    fun invalidConfigurationIsRefused() {
        // Known values are set first, so the checks at the end can show that the refused calls
        // changed neither of them.
        sdk.setProperty(ConfigurationKey.SERVER_READ_TIMEOUT, "20").setUserId("user")
        val refused = listOf(
            { sdk.setProperty(ConfigurationKey.SERVER_READ_TIMEOUT, null) },
            { sdk.start(null, "http://127.0.0.1:1") },
            { sdk.start("team", null, "other") },
            { sdk.setEventId(null, "order-1") }
        ).map { assertThrows(InvalidConfigurationException::class.java) { it() }.parameter }
        // The exception's parameter names the refused argument: the property key, start's first
        // argument, the proxy URL of the three-argument start, and setEventId's first argument.
        assertEquals(listOf("SERVER_READ_TIMEOUT", "team", "proxyUrl", "channel"), refused)
        assertEquals("20", sdk.getProperty(ConfigurationKey.SERVER_READ_TIMEOUT))
        assertEquals("user", sdk.userId)
    }

    @Test
    fun circuitBreakerStopsCallsAfterFailures() {
        // `use` closes the server as soon as its url is read, so the proxy points at an address
        // where nothing listens.
        sdk.setProxyUrl(RiskServer().use { it.url })
        // With the service stopped each call fails to connect; MAX_RETRIES_COUNT (5) failures make
        // the breaker fail the next calls before connecting.
        val errors = listOf<(StartRisk.Answer) -> Unit>(
            { sdk.getCaptcha(it) },
            { sdk.getCaptchaV2(it) },
            { sdk.verifyCaptcha("id", "code", it) },
            { sdk.verifyCaptchaV2("id", listOf(Pair(1, 2)), it) },
            { sdk.getCaptcha(it) },
            { sdk.getCaptchaV2(it) }
        ).map { ask(it).error!! }
        // The first five calls fail while connecting, and the sixth is refused by the breaker with
        // its own message and no connection attempt.
        errors.take(5).forEach { assertTrue(it.cause is ConnectException) }
        assertEquals("CircuitBreaker is active", errors[5].message)
        // The breaker still refuses even when a live server sits at the new URL.
        RiskServer().use { server ->
            sdk.setProxyUrl(server.url)
            assertEquals("CircuitBreaker is active", ask { sdk.getCaptcha(it) }.error!!.message)
            // A minute on, the calls reach the service again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            // idleFor advances the main looper's clock and does not sleep. After 61 s on that
            // clock the call reaches the server, which answers with a number.
            assertTrue(ask { sdk.getCaptcha(it) }.text!!.startsWith("number"))
        }
    }
}
