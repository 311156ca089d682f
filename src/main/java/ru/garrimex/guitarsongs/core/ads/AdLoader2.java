/*
 * Contract for an ad loader that attaches to a NamedItem host, loads and shows ads, and names its
 * provider. It reports its loaded, loading, ready and showing states and is bound to an AdsHost
 * through setHost, which returns a boolean.
 */
package ru.garrimex.guitarsongs.core.ads;

import ru.garrimex.guitarsongs.core.NamedItem;

public interface AdLoader2 {
    void load(NamedItem host);
    void show(NamedItem host);
    boolean isShowing();
    void attach(NamedItem host);
    boolean isReady();

    boolean setHost(AdsHost adsHost);

    void setListener(AdListener2 controllerListener);

    void destroy();
    boolean isLoaded();
    boolean isLoading();
    String getProvider();
}
