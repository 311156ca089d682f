// Stand-in for com.vungle.ads.InterstitialAd (Vungle SDK, not served by the registries).
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseFullscreenAd {
    public InterstitialAd(Context context, String placementId) {}
}
