/*
 * Callbacks for an interstitial ad opening, closing or being dismissed; none of them takes
 * arguments.
 */
package ru.garrimex.guitarsongs.core.ads;

public interface InterstitialAdListener2 {
    void onAdDismissed();
    void onInterstitialAdClosed();
    void onInterstitialAdOpened();
}
