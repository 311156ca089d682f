// Stand-in for com.unity3d.ads.IUnityAdsTokenListener (Unity Ads SDK, not served by the registries).
package com.unity3d.ads;

public interface IUnityAdsTokenListener {
    void onUnityAdsTokenReady(String token);
}
