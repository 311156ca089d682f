// Stand-in for com.applovin.sdk.AppLovinAdService (AppLovin MAX SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        postNoFill(listener);
    }

    public void loadNextAdForAdToken(String adToken, AppLovinAdLoadListener listener) {
        postNoFill(listener);
    }

    public static void postNoFill(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL));
    }
}
