package ru.cydatia.sdk

import android.view.MotionEvent

/** Gets the touches seen by [TouchListenerView]. */
fun interface TouchEventListener {
    fun onTouch(event: MotionEvent)
}

/** Gets the encrypted alerts the server returns. */
fun interface Subscriber {
    fun onAlerts(encryptedAlerts: String)
}

/** Result of a captcha request: a number, or a pair of strings. */
interface SdkResultCallback {
    fun onIntResult(result: Int)
    fun onPairResult(first: String?, second: String?)
    fun onError(e: Exception)
}

/** Result of a captcha verification. */
interface StringResultCallback {
    fun onResult(result: String)
    fun onError(e: Exception)
}

enum class SendType { FINGERPRINT, TRACKING }
