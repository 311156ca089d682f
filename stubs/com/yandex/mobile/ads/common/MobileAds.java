// Stand-in for com.yandex.mobile.ads.common.MobileAds (Yandex Mobile Ads SDK, not served by the
// registries). No SDK runs here: initialization completes at once; the loaders serve placeholder ads.
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }

    public static void enableDebugErrorIndicator(boolean enable) {}
}
