// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialAdLoaderListener {
    void onInterstitialAdLoaded(InterstitialAd interstitialAd);

    void onInterstitialAdLoadFailed(IronSourceError error);
}
