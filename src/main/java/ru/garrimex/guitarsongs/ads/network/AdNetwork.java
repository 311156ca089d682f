package ru.garrimex.guitarsongs.ads.network;

import java.util.List;

import ru.garrimex.guitarsongs.core.NamedItem;

/**
 * One ad network. getId() gives it a single-char key, and the three list getters return what it
 * offers per ad format.
 */
public interface AdNetwork {
    String getName();

    /**
     * The result of start-up comes back through InitCallback, not a return value. isInitialized()
     * reports the current state.
     */
    void initialize(InitCallback callback);
    char getId();

    /**
     * Receives the network itself, so one callback instance can serve several networks.
     */
    interface InitCallback {
        void onInitialized(AdNetwork network);
    }

    /**
     * These lists are raw Lists, so their elements come out as Object and callers must cast.
     */
    List getInterstitials();

    List getRewarded();

    List getBanners();

    void setTarget(NamedItem payHelper);

    boolean isInitialized();

    void setTestMode(boolean testMode);
}
