// Stand-in for com.unity3d.ironsourceads.AdInfo (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads;

public class AdInfo {
    private final String adId;

    public AdInfo(String adId) { this.adId = adId; }

    public String getAdId() { return adId; }
}
