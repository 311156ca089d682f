// Stand-in for com.applovin.mediation.MaxAdWaterfallInfo (AppLovin MAX SDK, not served by the registries).
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    List<MaxNetworkResponseInfo> getNetworkResponses();
}
