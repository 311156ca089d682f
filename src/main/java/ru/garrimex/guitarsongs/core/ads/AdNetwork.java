package ru.garrimex.guitarsongs.core.ads;

import ru.garrimex.guitarsongs.core.NamedItem;

/**
 * Methods that use the host take it on each call; destroy and onPause take none.
 */
public interface AdNetwork {

    void init(NamedItem host);

    void load(NamedItem host);

    void setListener(AdNetworkListener listener);

    void show(NamedItem host);

    void destroy();

    String getProvider();

    boolean isLoaded();

    boolean isLoading();

    void onPause();
}
