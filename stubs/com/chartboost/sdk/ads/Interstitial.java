// Stand-in for com.chartboost.sdk.ads.Interstitial (Chartboost SDK, not served by the registries).
// A cache never finds an ad, so a show always fails with no cached ad.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.InterstitialCallback;

public class Interstitial implements Ad {
    private final String location;
    private final InterstitialCallback callback;
    private final Mediation mediation;

    public Interstitial(String location, InterstitialCallback callback, Mediation mediation) {
        this.location = location;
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
}
