// Stand-in for com.yandex.mobile.ads.banner.BannerAdView (Yandex Mobile Ads SDK, not served by the registries).
// A banner view: a load fills it with the placeholder ad (see NoFill for "no fill").
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.NoFill;
import com.yandex.mobile.ads.common.PlaceholderAd;

public class BannerAdView extends FrameLayout {
    private BannerAdEventListener listener;

    public BannerAdView(Context context) { super(context); }

    /**
     * Ad unit id and size are ignored here, unlike the Yandex SDK, which loads by them; the
     * placeholder below stays 50 dp tall.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(BannerAdSize size) {}

    public void setBannerAdEventListener(BannerAdEventListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        NoFill.answer(() -> {
            if (listener == null) return;
            removeAllViews();
            int height = (int) (50 * getResources().getDisplayMetrics().density);
            addView(PlaceholderAd.view(getContext(), v -> {
                if (listener != null) listener.onAdClicked();
            }), new LayoutParams(LayoutParams.MATCH_PARENT, height));
            listener.onAdLoaded();
            listener.onImpression(new ImpressionData() {});
        }, error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
