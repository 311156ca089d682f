// Stand-in for com.vungle.ads.RewardedAd (Vungle SDK, not served by the registries).
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseFullscreenAd {
    public RewardedAd(Context context, String placementId) {}
}
