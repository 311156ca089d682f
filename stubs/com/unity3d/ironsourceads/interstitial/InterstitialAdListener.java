// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAdListener (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialAdListener {
    void onInterstitialAdShown(InterstitialAd interstitialAd);

    void onInterstitialAdFailedToShow(InterstitialAd interstitialAd, IronSourceError error);

    void onInterstitialAdClicked(InterstitialAd interstitialAd);

    void onInterstitialAdDismissed(InterstitialAd interstitialAd);
}
