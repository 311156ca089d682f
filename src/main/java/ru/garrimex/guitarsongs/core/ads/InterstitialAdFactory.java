/*
 * Supplies an InterstitialAd2 through a no-argument create method.
 */
package ru.garrimex.guitarsongs.core.ads;

public interface InterstitialAdFactory {
    InterstitialAd2 create();
}
