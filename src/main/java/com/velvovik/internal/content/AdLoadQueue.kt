/*
 * Lets only one ad request load at a time and queues the rest in arrival order. startLoad either
 * begins a request as currentRequest or appends it to pendingRequests. onRequestCompleted then
 * picks the next pending request whose callback is an AdLoader2 and calls startLoad for it on a
 * background thread. failPendingRequests empties the whole queue with an error. queueLock guards
 * currentRequest, pendingRequests and nativeLoaders, and loading and callbacks run after the lock
 * is released.
 */
package com.velvovik.internal.content

import android.util.Log
import com.velvovik.internal.content.screen.ScreenAd
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainRegistry
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig

class AdLoadQueue {

    @JvmField
    val queueLock = Any()

    @JvmField
    var currentRequest: AdRequest2? = null

    @JvmField
    var pendingRequests = ArrayDeque<AdRequest2>()

    /**
     * Holds the loaders of NATIVE requests, added when their request starts or is queued. They are
     * dropped when the queue empties, when it is failed, or when a request that is not the active
     * one completes.
     */
    @JvmField
    var nativeLoaders: ArrayList<Any> = ArrayList()

    fun onRequestCompleted(
        completedRequest: AdRequest2,
        error: AdStatus?
    ) {
        // Any error ends the whole queue: every pending request gets it through
        // failPendingRequests, not only the completed one.
        if (error != null) {
            failPendingRequests(error)
            return
        }

        val nextRequest: AdRequest2
        val nextLoader: AdLoader2
        synchronized(queueLock) {
            val current = currentRequest
            // A completion from a request other than the active one, while the active one still
            // has a callback, leaves the queue and currentRequest unchanged.
            if (current != null && completedRequest !== current && current.getCallback() != null) {
                // Another request is still active, so only its own native loader is dropped
                if (AdsDebugConfig.settings.debugMode) Log.println(
                    Log.VERBOSE, "CAS.AI", completedRequest.logTag +
                            ": Load queue completed not active request"
                )
                // The elvis return also skips the removal when the completed request has no
                // callback.
                nativeLoaders.remove(completedRequest.getCallback() ?: return)
                return
            }

            if (pendingRequests.isEmpty()) {
                // Queue Empty
                if (AdsDebugConfig.settings.debugMode) Log.println(
                    Log.VERBOSE, "CAS.AI", completedRequest.logTag +
                            ": Load queue done with empty"
                )
                currentRequest = null
                nativeLoaders.clear()
                return
            }

            // Take the first pending request that still has a loader
            currentRequest = null
            // Skips requests whose callback is null. For pending [A without callback, B with
            // loader], A is taken, then B, and the loop stops on B. If the queue runs out first,
            // the last request taken stays in currentRequest.
            while (pendingRequests.isNotEmpty()) {
                if (currentRequest?.getCallback() != null) break
                currentRequest = pendingRequests.removeFirst()
            }

            val request = currentRequest
            // A callback that is not an AdLoader2 cannot be resumed, so the queue stops
            // there.
            val loader = (request?.getCallback() as? AdLoader2)

            // Requests still pending after this stop stay queued with no active request, so the
            // next startLoad call begins loading at once.
            if (request == null || loader == null) {
                currentRequest = null

                if (AdsDebugConfig.settings.debugMode) Log.println(
                    Log.VERBOSE, "CAS.AI", completedRequest.logTag +
                            ": Load queue done"
                )
                return
            }

            if (AdsDebugConfig.settings.debugMode) Log.println(
                Log.VERBOSE, "CAS.AI", loader.logTag +
                        StringBuilder()
                            .append(": Load queue continue, left ")
                            .append(pendingRequests.size)
            )
            nextRequest = request
            nextLoader = loader
        }
        // Runs outside the lock. startLoad then finds this request already current and loads it
        // instead of queuing it again.
        MainExecutor.runInBackground {
            val mainAdAdapter = MainRegistry.adapterFor(nextRequest.casId)
            startLoad(nextLoader, mainAdAdapter)
        }
    }

    fun failPendingRequests(error: AdStatus) {
        val list: List<AdRequest2>
        synchronized(queueLock) {
            // The queue is swapped for new empty collections under the lock, and errors are sent
            // after the lock is released. The request that was current gets no onError here.
            list = pendingRequests.toList()
            pendingRequests = ArrayDeque()
            nativeLoaders = ArrayList()
            currentRequest = null
        }
        for (request in list) {
            request.onError(error)
        }
    }

    internal fun startLoad(loader: AdLoader2, mainAd: MainAdAdapter) {
        val request = loader.adRequest
        val isNative = request.format == AdFormat.NATIVE
        // Set before locking so onRequestCompleted can later find this loader through getCallback
        // when it resumes the request.
        request.setCallback(loader)

        synchronized(queueLock) {
            val current = currentRequest
            // There are three cases. With nothing active, this request starts. With another
            // request active, this one is queued at most once and the method returns. If this same
            // request is already current, neither branch runs and it loads.
            if (current == null) {
                currentRequest = request
                if (isNative) nativeLoaders.add(loader)
            } else if (current !== request) {
                if (!pendingRequests.contains(request)) {
                    pendingRequests.add(request)
                    if (isNative) nativeLoaders.add(loader)
                }
                if (AdsDebugConfig.settings.debugMode) Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    request.logTag +
                            ": Another ad is already in the process of loading. The next loading will continue after the current one is completed."
                )
                return
            }
        }

        try {
            request.load(loader)
        } catch (e: Throwable) {
            // A throw from load is reported to the loader as a code 0 AdStatus, and the task below
            // is not started.
            loader.onAdFailed(
                request,
                ContentLoadException("Load ad content", e)
            )
            return
        }

        // Every loader asks the load task for the request's own format.
        val format = request.format
        // No task is run when createEvent returns null.
        val holder = mainAd.createEvent(0) ?: return
        holder.setFormat(format)
        holder.setLoadMode(loader.loadCycle)
        holder.run()
    }
}
