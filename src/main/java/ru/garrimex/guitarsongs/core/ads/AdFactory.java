/*
 * Builds an AdBanner from an AdType and an ad unit identifier string.
 */
package ru.garrimex.guitarsongs.core.ads;

public interface AdFactory {
    AdBanner createBanner(AdType type, String adUnitId);
}
