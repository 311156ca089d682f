// Stand-in for com.chartboost.sdk.ads.Banner (Chartboost SDK, not served by the registries).
// An empty view: a cache never finds an ad, so a show always fails with no cached ad.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;

public class Banner extends FrameLayout implements Ad {
    public enum BannerSize { STANDARD, MEDIUM, LEADERBOARD }

    private final String location;
    private final BannerSize size;
    private final BannerCallback callback;
    private final Mediation mediation;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
        this.location = location;
        this.size = size;
        this.callback = callback;
        this.mediation = mediation;
    }

    @Override
    public void cache() { NoAd.cacheFailed(this, callback); }

    @Override
    public void cache(String bidResponse) { NoAd.cacheFailed(this, callback); }

    @Override
    public void show() { NoAd.showFailed(this, callback); }

    @Override
    public void clearCache() {}

    public void detach() {}
}
