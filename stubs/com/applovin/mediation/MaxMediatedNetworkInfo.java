// Stand-in for com.applovin.mediation.MaxMediatedNetworkInfo (AppLovin MAX SDK, not served by the registries).
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getAdapterClassName();
}
