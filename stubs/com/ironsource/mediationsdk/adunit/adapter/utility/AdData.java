// Stand-in for com.ironsource.mediationsdk.adunit.adapter.utility.AdData (IronSource SDK, not served by the registries).
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdData {
    private final Map<String, Object> configuration;
    private final Map<String, Object> adUnitData;

    public AdData(Map<String, Object> configuration, Map<String, Object> adUnitData) {
        this.configuration = configuration;
        this.adUnitData = adUnitData;
    }

    public Map<String, Object> getAdUnitData() { return adUnitData; }

    public String getString(String key) {
        Object value = configuration.get(key);
        return value != null ? value.toString() : null;
    }
}
