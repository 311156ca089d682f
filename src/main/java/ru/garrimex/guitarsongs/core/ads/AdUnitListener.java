/*
 * Callbacks from an AdUnit for loading, closing, and failure with an error code and message.
 */
package ru.garrimex.guitarsongs.core.ads;

public interface AdUnitListener {
    void onAdLoaded(AdUnit adUnit);
    void onAdClosed(AdUnit adUnit);
    void onAdFailed(AdUnit adUnit, int errorCode, String message);
}
