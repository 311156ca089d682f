// Stand-in for com.velvovik.adapters.exchange.rendering.views.InterstitialManager (CAS Exchange rendering SDK, not served by the registries).
package com.velvovik.adapters.exchange.rendering.views;

import com.velvovik.adapters.exchange.rendering.models.InterstitialDisplayProperties;

public class InterstitialManager {
    private final InterstitialDisplayProperties displayProperties = new InterstitialDisplayProperties();

    public InterstitialDisplayProperties getDisplayProperties() { return displayProperties; }
}
