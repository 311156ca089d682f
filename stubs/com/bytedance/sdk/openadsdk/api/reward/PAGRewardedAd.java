// Stand-in for com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd (Pangle SDK, not served by the registries).
// A loaded full-screen ad; never produced here, since no ad is ever served.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PangleAd;

public interface PAGRewardedAd extends PangleAd {
    /** Every load ends in "no fill" on the main thread. */
    static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        com.bytedance.sdk.openadsdk.api.NoFill.post(listener);
    }

    void setAdInteractionListener(PAGRewardedAdInteractionListener listener);
    void show(Activity activity);
}
