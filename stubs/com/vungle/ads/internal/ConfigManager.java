// Stand-in for com.vungle.ads.internal.ConfigManager (Vungle SDK, not served by the registries).
// No configuration is ever downloaded, so no placement is known.
package com.vungle.ads.internal;

import com.vungle.ads.internal.model.Placement;

public final class ConfigManager {
    private ConfigManager() {}

    public static Placement getPlacement(String id) { return null; }
}
