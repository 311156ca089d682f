// Stand-in for com.unity3d.ads.UnityAdsShowOptions (Unity Ads SDK, not served by the registries).
package com.unity3d.ads;

public class UnityAdsShowOptions {
    private String objectId;

    public void setObjectId(String objectId) { this.objectId = objectId; }
}
