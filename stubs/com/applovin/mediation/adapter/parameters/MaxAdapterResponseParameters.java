// Stand-in for com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters (AppLovin MAX SDK, not served by the registries).
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    String getThirdPartyAdPlacementId();

    String getBidResponse();
}
