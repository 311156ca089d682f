/*
 * Contract for an ad SDK wrapper that runs init and startLoad against a NamedItem host, shows the
 * ad and reports to a RewardedAdListener2.
 */
package ru.garrimex.guitarsongs.core.ads;

import ru.garrimex.guitarsongs.core.NamedItem;

public interface AdSdk {
    void init(NamedItem host);
    void startLoad(NamedItem host);
    void setListener(RewardedAdListener2 listener);
    void show(NamedItem host);
    boolean isInitialized();
    boolean isLoaded();
    void onPause();

}
