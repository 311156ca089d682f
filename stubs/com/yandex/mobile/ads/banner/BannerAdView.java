// Stand-in for com.yandex.mobile.ads.banner.BannerAdView (Yandex Mobile Ads SDK, not served by the registries).
// An empty banner view: every load ends in "no fill".
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.NoFill;

public class BannerAdView extends FrameLayout {
    private BannerAdEventListener listener;

    public BannerAdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(BannerAdSize size) {}

    public void setBannerAdEventListener(BannerAdEventListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        NoFill.post(() -> {
            if (listener != null) listener.onAdFailedToLoad(NoFill.error());
        });
    }

    public void destroy() { listener = null; }
}
