/*
 * Prepares a native ad response before it is handed to the mediation request. Construction starts
 * the work at once. When the response has an assets URL, its JSON is fetched and merged in. Then a
 * VAST tag, if present, is loaded into a VideoView stored as the response's renderer. The request
 * receives a NativeAdBridge at most once, either right away when there is no video or from the
 * video ready or failed callback.
 */
package com.velvovik.adapters.exchange.bridge

import android.util.Log
import com.velvovik.adapters.exchange.api.data.AdUnitFormat
import com.velvovik.adapters.exchange.api.exceptions.AdException
import com.velvovik.adapters.exchange.api.rendering.VideoView
import com.velvovik.adapters.exchange.configuration.AdConfiguration
import com.velvovik.adapters.exchange.nativead.NativeAdResponse
import com.velvovik.adapters.exchange.rendering.models.AdDetails
import com.velvovik.adapters.exchange.rendering.views.video.VideoViewListener
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationNativeAdRequest
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal class NativeAdLoader2(
    request: MediationNativeAdRequest,
    private val nativeAd: NativeAdResponse
) : VideoViewListener(), BidResult {

    /**
     * Null after the ad has been delivered, which makes notifyLoaded and loadVideo one-shot.
     */
    private var requestListener: MediationNativeAdRequest? = request

    init {
        val content = nativeAd.assetsUrl
        if (content != null) fetchAdMarkup(content)
        else loadVideo()
    }

    private fun notifyLoaded() {
        val request = requestListener
        request?.onAdLoaded(NativeAdBridge(nativeAd))
        requestListener = null
    }

    private fun loadVideo() {
        // Returns early once the ad has already been delivered.
        val request = requestListener ?: return
        val vastTag = nativeAd.vastTag
        if (!vastTag.isNullOrBlank()) {
            val adConfig = AdConfiguration()
            adConfig.setRewarded(false)
            adConfig.setNative(true)
            adConfig.closeOnFinish = request.autoClose
            adConfig.setAdFormat(AdUnitFormat.VAST)
            val view = VideoView(request.context, adConfig)
            view.setVideoViewListener(this)
            // Autoplay stays off here; NativeAdBridge turns it on when it creates the media view.
            view.setAutoPlay(false)
            view.loadVast(adConfig, vastTag)
            // Setting the renderer now lets the bridge built in a later callback find this view.
            nativeAd.renderer = view
        } else {
            notifyLoaded()
        }
    }

    /**
     * The request runs on the calling thread, with 5-second connect and read timeouts.
     */
    private fun fetchAdMarkup(url: String) {
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = URL(url).openConnection() as HttpURLConnection
            urlConnection.doOutput = false
            urlConnection.doInput = true
            urlConnection.useCaches = false
            urlConnection.requestMethod = "GET"
            urlConnection.connectTimeout = 5000
            urlConnection.readTimeout = 5000
            urlConnection.connect()
            val inputStream = urlConnection.getInputStream()
            val content = inputStream.bufferedReader().use {
                it.readText()
            }
            val data = JSONObject(content)
            val extData = NativeAdResponse(data)
            nativeAd.mergeFrom(extData)
        } catch (e: Throwable) {
            requestListener?.let {
                Log.println(
                    Log.WARN,
                    "CAS.AI",
                    "${it.logTag}: Failed to expand native ad content: ${Log.getStackTraceString(e)}"
                )
            }
        } finally {
            urlConnection?.disconnect()
        }
        // Reached after success and failure alike, so the video step always follows the fetch.
        loadVideo()
    }

    override fun onVideoReady(view: VideoView, adDetails: AdDetails) {
        // Detaching the listener keeps further video callbacks from reaching this loader.
        view.setVideoViewListener(null)
        notifyLoaded()
    }

    override fun onVideoFailed(view: VideoView, error: AdException) {
        view.setVideoViewListener(null)
        // The renderer is dropped so the bridge is built from the static assets alone, and the ad
        // is still reported as loaded.
        nativeAd.renderer = null
        requestListener?.let {
            Log.println(
                Log.WARN,
                "CAS.AI",
                "${it.logTag}: Failed to load video content for Native Ad: ${Log.getStackTraceString(error)}"
            )
        }
        notifyLoaded()
    }
}
