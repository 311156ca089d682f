// Stand-in for com.mbridge.msdk.MBridgeSDK (Mintegral SDK, not served by the registries).
// Initialisation completes at once.
package com.mbridge.msdk;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        return new HashMap<>();
    }

    public void init(Map<String, String> configuration, Context context) {}
}
