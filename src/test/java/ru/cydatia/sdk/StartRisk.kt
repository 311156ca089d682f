package ru.cydatia.sdk

import android.app.Application
import android.os.Looper
import java.util.Collections
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.RiskServer

/**
 * The risk SDK's example (see README): `mvn -B -q test -Dtest=StartRisk -Drisk -Dsurefire.failIfNoSpecifiedTests=false`
 * starts the stand-in of the risk service (stubs/stubserver/RiskServer.kt), starts the SDK as an app
 * would, pointed at that service through the proxy URL, makes its send, captcha and verify calls and
 * prints what reaches their callbacks, then what the service received. Without -Drisk it does nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartRisk {

    @Test
    fun start() {
        assumeTrue("run with -Drisk", System.getProperty("risk") != null)
        RiskServer(mapOf("TRACKING_MAX_INTERVAL" to "120")).use { server ->
            run(RuntimeEnvironment.getApplication(), server).forEach(::println)
            server.received.forEach { println("service got $it") }
        }
    }

    /** What reaches a callback, as text; a captcha's id and data. */
    class Answer : SdkResultCallback, StringResultCallback {
        var text: String? = null
        var error: Exception? = null
        var id: String? = null
        var data: String? = null

        override fun onIntResult(result: Int) {
            text = "number $result"
        }

        override fun onPairResult(first: String?, second: String?) {
            id = first
            data = second
            text = "captcha $first, $second"
        }

        override fun onResult(result: String) {
            text = "result $result"
        }

        override fun onError(e: Exception) {
            error = e
            text = "error $e"
        }
    }

    companion object {
        /** What an app does with the SDK; returns what came back, a line a call. */
        fun run(app: Application, server: RiskServer): List<String> {
            val sdk = Cybertonica.getInstance()
            val lines = Collections.synchronizedList(mutableListOf<String>())
            sdk.setApplicationContext(app)
            sdk.setProperty(ConfigurationKey.SERVER_READ_TIMEOUT, "10")
                .setEventId("login", "order-1")
                .subscribe { lines += "alerts: $it" }
            lines += "start: session ${sdk.start("example-team", server.url, "user-1")}"
            lines += "forceSendTracking: ${sdk.forceSendTracking()}"
            // The start's fingerprint and the tracking are answered with the configuration and alerts.
            await { lines.count { it.startsWith("alerts") } >= 2 }
            lines += "TRACKING_MAX_INTERVAL: ${sdk.getProperty(ConfigurationKey.TRACKING_MAX_INTERVAL)}"
            lines += "getCaptcha: ${ask { sdk.getCaptcha(it) }.text}"
            val captcha = ask { sdk.getCaptchaV2(it) }
            lines += "getCaptchaV2: ${captcha.text}"
            lines += "verifyCaptcha: ${ask { sdk.verifyCaptcha(captcha.id!!, captcha.data!!, it) }.text}"
            val picture = ask { sdk.getCaptchaV2(it) }
            val (x, y) = picture.data!!.split(",").map { it.toInt() }
            lines += "getCaptchaV2: ${picture.text}"
            lines += "verifyCaptchaV2: ${ask { sdk.verifyCaptchaV2(picture.id!!, listOf(Pair(x + 3, y - 4)), it) }.text}"
            return lines
        }

        /** Makes a call with a new [Answer] and waits for its callback. */
        fun ask(call: (Answer) -> Unit) = Answer().also { answer ->
            call(answer)
            await { answer.text != null }
        }

        /** Runs the main looper, where the SDK delivers its results, until [done]. */
        fun await(done: () -> Boolean) {
            repeat(400) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(25)
            }
            error("no answer in 10 s")
        }
    }
}
