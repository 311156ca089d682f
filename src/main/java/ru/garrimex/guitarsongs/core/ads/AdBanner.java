/*
 * Contract for a banner ad that attaches to a NamedItem host, reports to an AdStateListener and
 * can be paused or destroyed.
 */
package ru.garrimex.guitarsongs.core.ads;

import ru.garrimex.guitarsongs.core.NamedItem;

public interface AdBanner {

    void attach(NamedItem host);

    void setListener(AdStateListener listener);

    AdUnit getAdUnit();
    void destroy();

    void pause();
}
