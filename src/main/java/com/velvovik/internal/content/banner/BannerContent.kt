/*
 * Runs the ad content behind a banner view. It takes the size from XML attributes, renders each
 * loaded mediation ad into adContainer, and reports loads, failures, clicks and impressions to the
 * BannerListener. A load goes through loadFormat. onAdReady renders the result and starts
 * AutoRefresher when the container is visible. Errors go through handleError or onAdErrorInternal,
 * which notify the listener and may trigger reloadIfIdle. destroyAd pauses refresh before views
 * are removed.
 */
package com.velvovik.internal.content.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvovik.internal.ErrorText
import com.velvovik.internal.LayoutUtils
import com.velvovik.internal.content.AbstractAdContent
import com.velvovik.internal.content.AdImpressionTracker
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.DebugConfig
import com.velvovik.internal.services.ErrorEvent
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.DirectMediationAd
import com.velvovik.mediation.LegacyMediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.CasStyleable
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.BannerListener
import com.cleversolutions.ads.android.AdsDebugConfig
import com.cleversolutions.ads.android.BannerView2

internal class BannerContent(
    context: Context,
    val adContainer: BannerView2,
    casId: String,
    attrs: AttributeSet?,
    defStyle: Int
) : AbstractAdContent(context, BannerAdRequest2(AdFormat.BANNER, casId)) {

    /**
     * The refresher holds this content only weakly and calls back into loadAd when the interval
     * passes.
     */
    private val refresher = AutoRefresher(this)
    /**
     * Records the adapter's refresh value on attach, including negative values that leave
     * refreshIntervalSec unchanged.
     */
    private var mainRefreshSec = -1

    /**
     * Read by refresher ticks. A negative value uses the default interval, and 0 disables refresh.
     */
    @Volatile
    var refreshIntervalSec = -1

    var adListener: BannerListener? = null

    /**
     * Delegates to the request, so setting it also updates the request's sizeIndex and format.
     */
    var adSize: AdConfig
        get() = (adRequest as BannerAdRequest2).adSize
        set(value) {
            (adRequest as BannerAdRequest2).adSize = value
        }

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, CasStyleable.attrs, defStyle, 0)
            // Attribute value 0, or a missing attribute, keeps the request's default size. Value 2
            // and any unlisted value fall back to BANNER.
            val size = array.getInt(CasStyleable.adSizeIndex, 0)
            array.recycle()
            if (size != 0) {
                val config = when (size) {
                    1 -> AdConfig.adaptiveBanner(context)
                    3 -> AdConfig.inlineBanner(context)
                    4 -> AdConfig.LEADERBOARD
                    5 -> AdConfig.MEDIUM_RECTANGLE
                    else -> AdConfig.BANNER
                }
                adSize = config
            }
        }

        // In the layout editor, a colored text placeholder is added at the fixed pixel size. An
        // adaptive size is first replaced by BANNER, and the local adSize shadows the property.
        if (adContainer.isInEditMode) {
            // Show Banner preview
            val preview = TextView(context)
            preview.setBackgroundColor(Color.rgb(0, 196, 147))
            preview.setTextColor(Color.BLACK)
            preview.text = "CAS Banner View"
            preview.gravity = Gravity.CENTER
            if (adSize.isAdaptive) adSize = AdConfig.BANNER
            val adSize = adSize.getSize(context)
            adContainer.addView(preview, adSize.x, adSize.y)
        }
    }

    override val logTag: String
        get() = super.logTag + adSize.toString()

    override fun onAdapterAttached(mainAdapter: MainAdAdapter) {
        super.onAdapterAttached(mainAdapter)
        // Only an initialized adapter supplies a refresh value. Example: a refreshSec of 0
        // overrides the field and disables auto refresh; -1 keeps the current interval.
        if (mainAdapter.isInitialized) {
            val adapterRefresh = mainAdapter.mediationConfig.refreshSec
            mainRefreshSec = adapterRefresh
            if (adapterRefresh > -1) {
                refreshIntervalSec = adapterRefresh
            }
        }
    }

    override fun onAdReady(ad: MediationAd) {
        val adContainer = adContainer
        if (adContainer == null) {
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: On Destroy${ErrorText.format(e, StringBuilder(": "))}"
                )
            }
            setLoadingState(false)
            return
        }
        // A new ad starts its refresh count from zero.
        refresher.elapsedSec = 0

        try {
            // The cast is inside the try, so a non-banner ad goes to the render-failure branch.
            ad as BannerMediationAd
            ad.listener = this
            val view = ad.createView(adRequest as BannerAdRequest2, this)
            LayoutUtils.prepareView(view)

            // A failure to clear old views is logged only, so the new view is still added.
            try {
                adContainer.removeAllViews()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: Remove all child: ${Log.getStackTraceString(e)}"
                )
            }

            adContainer.addView(view)
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
            }

            notifyAdViewLoaded()
            // Flag 32 is marked on the tracker. onAdImpressionInternal reports to the listener
            // only when shownFlags holds 32, and it is called here only if shownFlags already
            // holds 2.
            tracker?.apply {
                markFlag(32)
                if ((shownFlags and 2) == 2) {
                    onAdImpressionInternal(this)
                }
            }
            tracker?.onShown(ad, this)

            // Refresh resumes only when the container is attached, visible in itself and in its
            // window, and its parent, if a ViewGroup, is shown.
            if (adContainer.parent != null
                && adContainer.visibility == View.VISIBLE
                && adContainer.windowVisibility == View.VISIBLE
            ) {
                val parent = adContainer.parent as? ViewGroup
                if (parent == null || parent.isShown) {
                    refresher.resumeRefresh(this)
                    reloadIfIdle()
                }
            }
            // Dumps the container's view tree only when both debug switches are on.
            if (DebugConfig.isEnabled() && AdsDebugConfig.settings.debugMode) {
                val viewInfo = StringBuilder("\n")
                dumpViewTree(viewInfo, adContainer, "", true, 1)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: $viewInfo")
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Render banner ad failed${ErrorText.format(e, StringBuilder(": "))}"
            )
            // A render failure is submitted as an error event, the loading state is released and a
            // new load starts.
            val error = ContentLoadException("Render banner ad failed", e)
            MainExecutor.submit(
                ErrorEvent(
                    16, adRequest.casId,
                    error, ad.sourceId, adRequest.format, adRequest.unit
                )
            )
            setLoadingState(false)
            loadAd(null, 3)
        }
    }

    override fun loadFormat(format: AdFormat) {
        // Calls made while a load is running or an ad is loaded are ignored, apart from a debug
        // log.
        if (loading || loaded) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: Loading Ad in progress, please wait for the load response"
                )
            }
            return
        }
        currentAd?.let {
            // For a legacy ad, a stack trace of this call is logged as a warning and loading goes
            // on.
            if (it is LegacyMediationAd) {
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    val trace = ErrorText.format(e, StringBuilder(": "))
                    val adType = if (it.sourceId == 32)
                        it.sourceName else AdFormatNames.getName(it.sourceId)
                    Log.println(
                        Log.WARN, "CAS.AI",
                        "$logTag > $adType: Impression complete$trace"
                    )
                }
            } else if (it is DirectMediationAd) {
                if (AdsDebugConfig.settings.debugMode) {
                    val adType =
                        if (it.sourceId == 32) it.sourceName else AdFormatNames.getName(
                            it.sourceId
                        )
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "$logTag > $adType: Single Ad destroy before load new ad"
                    )
                }
                // A direct ad is destroyed and reloaded in a later main-thread task, so this call
                // returns without loading.
                MainExecutor.post { destroyForReload(this) }
                return
            }
        }
        // An empty id is filled in from the default unit when one is configured.
        if (adRequest.casId.isEmpty()) {
            AdsDebugConfig.defaultUnit?.let { unit ->
                adRequest.casId = unit.unitId
            }
        }
        // Loads with the request's own format, which follows the banner size, not the argument.
        super.loadFormat(adRequest.format)
    }


    override fun handleError(error: AdStatus) {
        // Only error code 1 releases the loading state here.
        if (error.code == 1) {
            setLoadingState(false)
        }
        // With no ad on screen the listener gets the failure. Otherwise the current ad stays, its
        // refresh count restarts and the listener is told it is loaded.
        if (currentAd == null) {
            notifyLoadFailed(error)
            return
        }
        refresher.elapsedSec = 0
        notifyAdViewLoaded()
    }

    override fun destroyAd(ad: MediationAd) {
        // Refresh is paused first so no tick can start a load while the ad is torn down.
        refresher.pause()
        try {
            adContainer?.removeAllViews()
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Remove all child views${ErrorText.format(e, StringBuilder(": "))}"
            )
        }
        super.destroyAd(ad)
    }

    override fun onAdClickedInternal(ad: MediationAd) {
        adListener?.let { listener ->
            adContainer?.let { listener.onAdViewClicked(it) }
        }
    }

    override fun onAdImpressionInternal(impression: AdImpressionTracker) {
        // Listener exceptions are caught and logged so they do not reach the caller.
        if ((impression.shownFlags and 32) == 32) try {
            adListener?.let { listener ->
                adContainer?.let { listener.onAdViewImpression(it, impression) }
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: On Ad View impression${ErrorText.format(e, StringBuilder(": "))}"
            )
        }
    }

    override fun onAdErrorInternal(ad: MediationAd, error: AdStatus) {
        // The source is named by sourceName when sourceId is 32, otherwise by its format name.
        if (AdsDebugConfig.settings.debugMode)
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag > ${
                    if (ad.sourceId == 32) ad.sourceName
                    else AdFormatNames.getName(ad.sourceId)
                }: Failed: $error"
            )

        // After a mediation error the loading state is released, the listener is told and an idle
        // banner may reload.
        setLoadingState(false)
        notifyLoadFailed(error)
        reloadIfIdle()
    }

    override fun setLoadingState(value: Boolean) {
        // Calls with true are dropped here; only false reaches the base class.
        if (value) return
        super.setLoadingState(false)
    }

    protected fun notifyLoadFailed(error: AdStatus) {
        try {
            adListener?.let { listener ->
                adContainer?.let { listener.onAdViewFailed(it, error) }
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Ad View Failed${ErrorText.format(e, StringBuilder(": "))}"
            )
        }
    }

    private fun notifyAdViewLoaded() {
        try {
            adListener?.let { listener ->
                adContainer?.let {
                    listener.onAdViewLoaded(it)
                }
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: On Ad View Loaded${ErrorText.format(e, StringBuilder(": "))}"
            )
        }
    }

    protected fun reloadIfIdle() {
        // Reloads only with auto reload on, nothing loading or loaded and no current ad. It also
        // needs an id or a default unit, which loadFormat would use in place of an empty id.
        if (autoReload && !loading && !loaded && currentAd == null) {
            if (adRequest.casId.isNotEmpty() || AdsDebugConfig.defaultUnit != null)
                loadAd(null, 1)
        }
    }

    companion object {

        /**
         * Runs in a main-thread task posted by loadFormat. It clears the current ad and the
         * loading state before loading again.
         */
        private fun destroyForReload(view: BannerContent) {
            view.clearCurrentAd(false)
            view.setLoadingState(false)
            view.loadAd(null, 1)
        }

        /**
         * Writes an indented tree of the view and its children, showing class, layout width and
         * height (-1 when there are no params), id and tag.
         */
        private fun dumpViewTree(
            builder: StringBuilder,
            view: View,
            indent: String,
            isLastChild: Boolean,
            depth: Int
        ) {
            if (depth > 4) return
            val prefix = if (isLastChild) "└── " else "├── "
            val params = view.layoutParams
            val w = params?.width ?: -1
            val h = params?.height ?: -1
            var idInfo = ""
            val tag = view.tag
            val tagInfo = if (tag != null) " tag=$tag" else ""
            if (view.id != View.NO_ID) {
                // The id is shown by resource entry name, falling back to the number when the
                // lookup throws.
                idInfo = try {
                    " id=" + view.resources.getResourceEntryName(view.id)
                } catch (e: Exception) {
                    " id=" + view.id
                }
            }
            builder.append(indent).append(prefix)
                .append("${view.javaClass.simpleName} (w=${w}, h=${h})$idInfo$tagInfo").append('\n')
            // Children are visited only below depth 4, so at most four levels are written,
            // starting at depth 1.
            if (view is ViewGroup && depth < 4) {
                val childIndent = indent + (if (isLastChild) "    " else "│   ")
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    dumpViewTree(builder, child, childIndent, i == view.childCount - 1, depth + 1)
                }
            }
        }
    }
}
