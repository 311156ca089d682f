// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAdRequest (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.interstitial;

public class InterstitialAdRequest {
    private final String instanceId;
    private final String adm;

    private InterstitialAdRequest(String instanceId, String adm) {
        this.instanceId = instanceId;
        this.adm = adm;
    }

    public static class Builder {
        private final String instanceId;
        private final String adm;

        public Builder(String instanceId, String adm) {
            this.instanceId = instanceId;
            this.adm = adm;
        }

        public InterstitialAdRequest build() { return new InterstitialAdRequest(instanceId, adm); }
    }
}
