// Stand-in for com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd (Pangle SDK, not served by the registries).
// A loaded full-screen ad; never produced here, since no ad is ever served.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PangleAd;

public interface PAGAppOpenAd extends PangleAd {
    /** Every load ends in "no fill" on the main thread. */
    static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        com.bytedance.sdk.openadsdk.api.NoFill.post(listener);
    }

    void setAdInteractionListener(PAGAppOpenAdInteractionListener listener);
    void show(Activity activity);
}
