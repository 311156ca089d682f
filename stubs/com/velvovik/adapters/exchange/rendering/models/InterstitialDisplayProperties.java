// Stand-in for com.velvovik.adapters.exchange.rendering.models.InterstitialDisplayProperties (CAS Exchange rendering SDK, not served by the registries).
// How an interstitial may be skipped and closed.
package com.velvovik.adapters.exchange.rendering.models;

public class InterstitialDisplayProperties {
    public boolean skipAbility;
    public boolean closeActionAfterFinish;
}
