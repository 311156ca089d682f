// Stand-in for com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd (Pangle SDK, not served by the registries).
// A loaded full-screen ad; never produced here, since no ad is ever served.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PangleAd;

public interface PAGInterstitialAd extends PangleAd {
    /** Every load ends in "no fill" on the main thread. */
    static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        com.bytedance.sdk.openadsdk.api.NoFill.post(listener);
    }

    void setAdInteractionListener(PAGInterstitialAdInteractionListener listener);
    void show(Activity activity);
}
