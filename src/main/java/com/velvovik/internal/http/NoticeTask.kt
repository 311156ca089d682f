package com.velvovik.internal.http

import android.util.Log
import com.velvovik.sdk.base.MainExecutor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Sends a notice (win, loss or billing URL) in the background. A failed notice is sent once more
 * after retryDelayMs when that is positive.
 */
class NoticeTask(
    private val request: Request,
    private val owner: Any,
    private val retryDelayMs: Int
) : Runnable, Callback {

    override fun run() {
        client.newCall(request).enqueue(this)
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.println(Log.WARN, "CAS.AI", "$owner: Notice failed: $e")
        if (retryDelayMs > 0) {
            MainExecutor.postDelayed(retryDelayMs, NoticeTask(request, owner, 0))
        }
    }

    companion object {
        private val client by lazy { OkHttpClient() }
    }
}
