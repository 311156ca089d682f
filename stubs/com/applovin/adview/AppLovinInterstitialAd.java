// Stand-in for com.applovin.adview.AppLovinInterstitialAd (AppLovin MAX SDK, not served by the registries).
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    /** A dialog that shows nothing: no ad is ever loaded here. */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {}

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {}

            @Override
            public void showAndRender(AppLovinAd ad) {}
        };
    }
}
