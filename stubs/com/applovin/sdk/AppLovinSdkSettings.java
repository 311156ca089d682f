// Stand-in for com.applovin.sdk.AppLovinSdkSettings (AppLovin MAX SDK, not served by the registries).
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();

    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }
}
