// Stand-in for com.applovin.impl.sdk.utils.BundleUtils (AppLovin MAX SDK, not served by the registries).
package com.applovin.impl.sdk.utils;

import android.os.Bundle;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils {
    public static JSONObject toJSONObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) return json;
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
