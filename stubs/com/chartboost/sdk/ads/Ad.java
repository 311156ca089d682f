// Stand-in for com.chartboost.sdk.ads.Ad (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.ads;

public interface Ad {
    void cache();

    void cache(String bidResponse);

    void show();

    void clearCache();
}
