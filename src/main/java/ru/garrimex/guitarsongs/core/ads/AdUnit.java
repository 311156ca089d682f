package ru.garrimex.guitarsongs.core.ads;

import ru.garrimex.guitarsongs.core.NamedItem;

/**
 * Loading needs both a host and an ad unit id; getView returns an untyped Object.
 */
public interface AdUnit {
    void attach(NamedItem host);
    void load(NamedItem host, String adUnitId);
    void show(NamedItem host);
    void setListener(AdUnitListener listener);
    void destroy();
    AdType getAdType();
    String getProvider();
    Object getView();
    boolean isLoaded();
    boolean isLoading();
    void reset();
}
