/*
 * Supplies an AdSdk through a no-argument create method.
 */
package ru.garrimex.guitarsongs.core.ads;

public interface AdSdkFactory {
    AdSdk create();
}
