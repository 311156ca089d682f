// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served by the registries).
// Events of banner and native ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdLoaded() {}
}
