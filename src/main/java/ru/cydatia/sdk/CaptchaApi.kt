/*
 * Every call builds a JSON body with the team, app id and session id read from SdkConfig at call
 * time, posts it to the same log-event address and waits for RequestSender to return the reply on
 * the calling thread.
 */
package ru.cydatia.sdk

import android.util.Pair
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

/** Captcha events and answers, posted to the log-event address. */
object CaptchaApi {

    private fun logEventUrl() = URL(
        SdkConfig.getConfigValue(ConfigurationKey.SERVER_BASE_URL) +
            SdkConfig.getConfigValue(ConfigurationKey.SERVER_LOGEVENT_SUFFIX)
    )

    private fun request() = JSONObject()
        .put("team", SdkConfig.clientId)
        .put("app_id", SdkConfig.appId)
        .put("session_id", SdkConfig.getSessionId())

    @JvmStatic
    fun sendEvent(version: String): VerifyResult {
        val body = request().put("event", version)
        // Channel and external id are added only when a listener has been set.
        SdkConfig.listener?.let { body.put("channel", it.channel).put("extid", it.extId) }
        return VerifyResult.fromJson(JSONObject(RequestSender.postData(logEventUrl(), body.toString())))
    }

    /** Returns the server's answer as is. */
    @JvmStatic
    fun createCaptchaOne(sessionId: String, captchaId: String): String =
        RequestSender.postData(logEventUrl(), request().put("captcha_session", sessionId).put("captcha", captchaId).toString())

    @JvmStatic
    fun createCaptchaList(sessionId: String, captchaIds: Collection<Pair<Int, Int>>): String {
        val coords = JSONArray()
        // Each pair becomes a two-element array in the collection's iteration order, so a pair
        // (12, 40) is sent as [12,40].
        captchaIds.forEach { coords.put(JSONArray().put(it.first).put(it.second)) }
        return RequestSender.postData(logEventUrl(), request().put("captcha_session", sessionId).put("coords", coords).toString())
    }
}
