// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdRequest (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.rewarded;

public class RewardedAdRequest {
    private final String instanceId;
    private final String adm;

    private RewardedAdRequest(String instanceId, String adm) {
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

        public RewardedAdRequest build() { return new RewardedAdRequest(instanceId, adm); }
    }
}
