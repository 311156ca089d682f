// Stand-in for com.yandex.mobile.ads.banner.BannerAdSize (Yandex Mobile Ads SDK, not served by the registries).
// Size of a sticky banner.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {
    private BannerAdSize() {}

    public static BannerAdSize stickySize(Context context, int width) { return new BannerAdSize(); }
}
