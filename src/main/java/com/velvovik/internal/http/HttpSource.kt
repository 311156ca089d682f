package com.velvovik.internal.http

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Sends the mediation's HTTP requests, such as bid requests, and reads their answers.
 */
object HttpSource {
    private val client by lazy {
        OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()
    }

    /** Posts the body as JSON; a direct source also names the OpenRTB version it speaks. */
    @JvmStatic
    fun attachBody(builder: Request.Builder, body: String, standard: Boolean) {
        if (!standard) builder.header("X-Openrtb-Version", "2.5")
        builder.post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
    }

    /** Runs the request on the calling thread; owner only names it in the log. */
    @JvmStatic
    fun execute(builder: Request.Builder, owner: Any): Response {
        return client.newCall(builder.build()).execute()
    }

    /** The body as text, or null without one; the response is closed. */
    @JvmStatic
    fun readBody(response: Response): String? = response.use { it.body?.string() }
}
