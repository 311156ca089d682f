/*
 * The subclasses below add no behaviour: one-off and list captcha results, or tracking and
 * fingerprint failures, reach the callback through the same method and differ only by their class.
 * Each task captures its arguments when built, so the work can be queued and run later on
 * whichever thread executes it.
 */
package ru.cydatia.sdk

import android.util.Pair

// Work queued by Cybertonica: the *Task classes with a Cybertonica run on the SDK's executor,
// the others deliver a result to a callback through SdkCore.post.

class GetCaptchaV2Task(private val sdk: Cybertonica, private val callback: SdkResultCallback) : Runnable {
    /**
     * Asking for a v2 captcha is just a tracking send; its outcome comes back through this
     * callback.
     */
    override fun run() = sdk.sendTracking(callback)
}

class VerifyCaptchaTask(
    private val sdk: Cybertonica,
    private val captchaId: String,
    private val captchaCode: String,
    private val callback: StringResultCallback
) : Runnable {
    /**
     * Runs the blocking verification wherever this task is executed; the SDK method reports to the
     * callback itself.
     */
    override fun run() = sdk.sendCaptchaOne(captchaId, captchaCode, callback)
}

class VerifyCaptchaV2Task(
    private val sdk: Cybertonica,
    private val captchaV2Id: String,
    private val captchaCoordsList: Collection<Pair<Int, Int>>,
    private val callback: StringResultCallback
) : Runnable {
    /**
     * Same as the single verification, but for a list of tapped coordinates.
     */
    override fun run() = sdk.sendCaptchaList(captchaV2Id, captchaCoordsList, callback)
}

open class StringSuccessTask(private val callback: StringResultCallback, private val result: String) : Runnable {
    override fun run() = callback.onResult(result)
}

open class StringErrorTask(private val callback: StringResultCallback, private val e: Exception) : Runnable {
    override fun run() = callback.onError(e)
}

class CaptchaOneSuccessTask(callback: StringResultCallback, axId: String) : StringSuccessTask(callback, axId)

class CaptchaListSuccessTask(callback: StringResultCallback, axId: String) : StringSuccessTask(callback, axId)

class CaptchaOneErrorTask(callback: StringResultCallback, e: Exception) : StringErrorTask(callback, e)

class CaptchaListErrorTask(callback: StringResultCallback, e: Exception) : StringErrorTask(callback, e)

class TrackingSuccessTask(private val callback: SdkResultCallback, private val result: VerifyResult) : Runnable {
    /**
     * getNumber is read when the task runs, not when it is built.
     */
    override fun run() = callback.onIntResult(result.getNumber())
}

/** A result without a number is delivered as its pair. */
open class PairResultTask(private val callback: SdkResultCallback, private val result: VerifyResult) : Runnable {
    /**
     * Either string may be null and is passed through unchanged.
     */
    override fun run() = callback.onPairResult(result.first, result.second)
}

class TrackingFailureTask(callback: SdkResultCallback, result: VerifyResult) : PairResultTask(callback, result)

class FingerprintFailureTask(callback: SdkResultCallback, result: VerifyResult) : PairResultTask(callback, result)

/**
 * Passes the exception as is, without wrapping or logging it.
 */
class FingerprintErrorTask(private val callback: SdkResultCallback, private val e: Exception) : Runnable {
    override fun run() = callback.onError(e)
}
