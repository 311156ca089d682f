/*
 * Interstitial ad contract: load takes a NamedItem host and returns a boolean, and events go to
 * the InterstitialAdListener2 given to setListener.
 */
package ru.garrimex.guitarsongs.core.ads;

import ru.garrimex.guitarsongs.core.NamedItem;

public interface InterstitialAd2 {
    boolean load(NamedItem host);
    void show(NamedItem host);
    boolean isReady();
    void attach(NamedItem host);
    boolean isLoading();
    void setListener(InterstitialAdListener2 listener);
}
