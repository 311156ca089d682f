// Stand-in for com.applovin.adview.AppLovinIncentivizedInterstitial (AppLovin MAX SDK, not served by the registries).
// A rewarded ad: every preload ends in "no fill" and nothing is shown.
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    /**
     * The zone id and SDK are dropped here, whereas the SDK loads rewarded ads for the given zone.
     */
    public AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {}

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAdService.postNoFill(listener);
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener videoPlaybackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {}

    public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener videoPlaybackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {}
}
