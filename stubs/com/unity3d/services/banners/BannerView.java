// Stand-in for com.unity3d.services.banners.BannerView (Unity Ads SDK, not served by the registries).
// An empty view: every load ends in "no fill" on the main thread.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import com.unity3d.ads.UnityAdsLoadOptions;

public class BannerView extends RelativeLayout {
    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public void setListener(IListener listener) { this.listener = listener; }

    public void load(UnityAdsLoadOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("no fill", BannerErrorCode.NO_FILL));
            }
        });
    }

    /**
     * Only the listener is dropped, so an already posted load reports nothing; the Unity SDK's
     * destroy also tears down the banner itself.
     */
    public void destroy() { listener = null; }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerShown(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }
}
