/*
 * Presents a Bigo native ad through the mediation native-ad model. The constructor copies text,
 * creative type, aspect ratio and creative id into the base fields. registerViews later tags the
 * host's asset views and binds them, together with the media and ad options views this class
 * creates, to the SDK ad. The SDK ad is held as nullable so destroy can drop it; after that,
 * registerViews throws and isExpired reports true.
 */
package com.velvovik.adapters.bigo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationListener
import com.velvovik.sdk.nativead.NativeAdAssets
import kotlin.math.roundToInt
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdOptionsView
import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.NativeAd

class NativeAdWrapper(
    ad: NativeAd,
    placementId: String
) : MediationNativeAd(19, placementId), AdInteractionListener {

    /**
     * Cleared by destroy, so null means the ad has been released.
     */
    private var nativeAd: NativeAd? = ad
    /**
     * Created lazily by createMediaView and passed to registerViewForInteraction. It stays null if
     * the host never asks for a media view.
     */
    private var mediaView: MediaView? = null

    init {
        setHeadline(ad.title)
        setBody(ad.description)
        setCallToAction(ad.callToAction)
        // A non-empty warning takes precedence over the advertiser name. If neither the warning
        // nor the advertiser is a non-empty string, the advertiser is set to null.
        setAdvertiser(ad.warning?.takeIf { it.isNotEmpty() } ?: ad.advertiser.takeIf { it.isNotEmpty() })
        setHasVideoContent(ad.creativeType == NativeAd.CreativeType.VIDEO)
        if (ad.hasIcon()) {
            // Only a transparent placeholder is set here. The real icon view is handed to the SDK
            // in registerViews.
            setIconDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setMediaHeight(0)
        setMediaAspectRatio(ad.mediaContentAspectRatio)
        creativeId = ad.creativeId
    }

    override fun registerViews(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssets,
        listener: MediationListener
    ) {
        // After destroy there is no SDK ad, so binding views fails with
        // UnsupportedOperationException.
        val nativeAd = nativeAd ?: throw UnsupportedOperationException()
        if (nativeAd.isExpired) {
            // An expired ad is reported as an expiration, and no views are bound.
            listener.onAdExpiration(this)
            return
        }
        // Bigo asset tags: 2 title, 6 description, 7 call to action, 3 advertiser, 8 warning
        assets.headlineView?.setTag(2)
        assets.bodyView?.setTag(6)
        assets.callToActionView?.setTag(7)
        // The tag matches the field chosen in init: the warning when it is non-empty, the
        // advertiser otherwise.
        assets.advertiserView?.setTag(
            if (nativeAd.warning.isEmpty()) {
                3
            } else {
                8
            }
        )
        // The ad options view is the first child of the host's ad choices container. It becomes
        // null if there is no container, the container is empty, or the child is of another type.
        nativeAd.registerViewForInteraction(
            view,
            mediaView,
            assets.iconView,
            assets.adChoicesView?.getChildAt(0) as? AdOptionsView,
            assets.clickableViews
        )
    }

    override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun isExpired(): Boolean {
        // The != false comparison treats a null ad (after destroy) as expired, as well as an ad
        // the SDK flags as expired.
        return super.isExpired() || nativeAd?.isExpired != false
    }

    override fun createMediaView(context: Context): View {
        // Repeat calls return the same MediaView, so registerViews binds the very instance the
        // host received.
        return mediaView ?: MediaView(context).also {
            mediaView = it
        }
    }

    override fun createAdChoicesView(context: Context): View? {
        return AdOptionsView(context).apply {
            // Converts 20 dp to pixels; at density 2.75 this gives 55 px.
            val size = (context.resources.displayMetrics.density * 20f).roundToInt()
            layoutParams = FrameLayout.LayoutParams(size, size)
        }

    }

    /**
     * These callbacks arrive because NativeLoader.wrapAd sets this object as the SDK's interaction
     * listener; nothing in this class does so.
     */
    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdOpened() {

    }

    override fun onAdError(error: AdError) {
        listener?.onAdFailed(this, error.toCASError())
    }

    override fun onAdClosed() {

    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }
}
