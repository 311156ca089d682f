// Stand-in for com.applovin.sdk.AppLovinSdkUtils (AppLovin MAX SDK, not served by the registries).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static int pxToDp(Context context, int px) {
        return (int) Math.ceil(px / context.getResources().getDisplayMetrics().density);
    }
}
