/*
 * Wraps a loaded Vungle native ad as a mediation native ad. The constructor copies the text,
 * rating, icon and media-ratio assets, turning empty strings into null. createMediaView and
 * createAdChoicesView each build their view once and reuse it until destroy clears them.
 * registerViews hands those views and the clickable asset views to the Vungle ad on its first call
 * and only re-registers the clickables after that. Impression, click and failure callbacks go to
 * the inherited listener.
 */
package com.velvovik.adapters.vungle

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.nativead.NativeAdAssets
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.view.MediaView
import kotlin.math.roundToInt

internal class VungleNativeAd(
    private val nativeAd: NativeAd, placementId: String
) : MediationNativeAd(1, placementId), BaseAdListener, View.OnClickListener {

    private var mediaView: MediaView? = null
    private var overlayLayout: FrameLayout? = null

    init {
        val adTitle = nativeAd.adTitle
        setHeadline(adTitle.ifEmpty { null })
        val adBodyText = nativeAd.adBodyText
        setBody(adBodyText.ifEmpty { null })
        // setCallToAction is only called when the ad reports a call to action.
        if (nativeAd.hasCallToAction()) {
            val adCallToActionText = nativeAd.adCallToActionText
            setCallToAction(adCallToActionText.ifEmpty { null })
        }
        setStarRating(nativeAd.adStarRating)
        val adSponsoredText = nativeAd.adSponsoredText
        setAdvertiser(adSponsoredText.ifEmpty { null })
        val appIcon = nativeAd.appIcon
        setIconUri(if (appIcon.isEmpty()) null else Uri.parse(appIcon))
        setMediaAspectRatio(nativeAd.mediaAspectRatio)
        // The constructor marks media as present and not video for every ad, without inspecting
        // the loaded content.
        setHasMedia(true)
        setHasVideoContent(false)
        setAdChoicesPlacement(0)
    }

    override fun createMediaView(context: Context): MediaView {
        return mediaView ?: MediaView(context).also {
            setMediaAspectRatio(nativeAd.mediaAspectRatio)
            mediaView = it
        }
    }

    override fun createAdChoicesView(context: Context): FrameLayout {
        overlayLayout?.let { return it }
        return FrameLayout(context).apply {
            // 20dp square
            val size = (context.resources.displayMetrics.density * 20f).roundToInt()
            layoutParams = ViewGroup.LayoutParams(size, size)
        }.also {
            overlayLayout = it
        }
    }

    private var viewRegistered = false
    override fun registerViews(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssets,
        listener: MediationListener
    ) {
        // createMediaView returns the cached view when one exists, so repeated calls add the same
        // MediaView to the clickable list.
        val mediaView = createMediaView(view.context)
        val assetViews = assets.clickableViews
        assetViews.add(mediaView)
        // The Vungle registration runs once per object; later calls only pass the clickable views
        // to registerClickableViews.
        if (viewRegistered) {
            registerClickableViews(assetViews)
        } else {
            nativeAd.registerViewForInteraction(
                createAdChoicesView(view.context),
                mediaView,
                assets.iconView,
                assetViews
            )
            viewRegistered = true
        }
    }

    override fun destroy() {
        super.destroy()
        setIconDrawable(null)
        setMediaImageDrawable(null)
        mediaView = null
        overlayLayout = null
        nativeAd.unregisterView()
    }

    override fun onAdStart(baseAd: BaseAd) {

    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdEnd(baseAd: BaseAd) {

    }

    override fun onAdLoaded(baseAd: BaseAd) {

    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // Load failures are reported the same way as play failures, to the inherited listener.
        onAdFailedToPlay(baseAd, adError)
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        listener?.onAdFailed(this, VungleErrorMapper.toCasError(adError))
    }

    override fun onClick(v: View?) {
        // Any view that uses this object as its click listener triggers the ad's call to action.
        nativeAd.performCTA()
    }

}
