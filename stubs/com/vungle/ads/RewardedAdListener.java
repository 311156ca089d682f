// Stand-in for com.vungle.ads.RewardedAdListener (Vungle SDK, not served by the registries).
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
