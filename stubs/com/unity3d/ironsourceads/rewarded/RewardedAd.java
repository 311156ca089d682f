// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAd (IronSource Ads SDK, not served by the registries).
// The stand-in loader never loads an ad, so no instance is ever handed out and nothing is shown.
package com.unity3d.ironsourceads.rewarded;

import android.app.Activity;
import com.unity3d.ironsourceads.AdInfo;

public class RewardedAd {
    private final AdInfo adInfo;
    private RewardedAdListener listener;

    public RewardedAd(AdInfo adInfo) { this.adInfo = adInfo; }

    public AdInfo getAdInfo() { return adInfo; }

    public boolean isReadyToShow() { return false; }

    public void setListener(RewardedAdListener listener) { this.listener = listener; }

    public void show(Activity activity) {}

    public void destroy() { listener = null; }
}
