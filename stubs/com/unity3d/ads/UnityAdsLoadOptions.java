// Stand-in for com.unity3d.ads.UnityAdsLoadOptions (Unity Ads SDK, not served by the registries).
package com.unity3d.ads;

public class UnityAdsLoadOptions {
    private String adMarkup;
    private String objectId;

    public void setAdMarkup(String adMarkup) { this.adMarkup = adMarkup; }

    public void setObjectId(String objectId) { this.objectId = objectId; }
}
