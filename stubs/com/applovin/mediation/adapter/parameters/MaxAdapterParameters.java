// Stand-in for com.applovin.mediation.adapter.parameters.MaxAdapterParameters (AppLovin MAX SDK, not served by the registries).
// What MAX hands an adapter with a request.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;
import java.util.Map;

public interface MaxAdapterParameters {
    String getAdUnitId();

    Bundle getServerParameters();

    Bundle getCustomParameters();

    Map<String, Object> getLocalExtraParameters();
}
