// Stand-in for com.applovin.mediation.MaxAd (AppLovin MAX SDK, not served by the registries).
// A loaded MAX ad; never produced here.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    double getRevenue();

    String getRevenuePrecision();

    MaxAdWaterfallInfo getWaterfall();
}
