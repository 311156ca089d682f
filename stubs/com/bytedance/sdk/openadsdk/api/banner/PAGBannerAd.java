// Stand-in for com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd (Pangle SDK, not served by the registries).
// A loaded banner; never produced here, since no ad is ever served.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import com.bytedance.sdk.openadsdk.api.PangleAd;

public interface PAGBannerAd extends PangleAd {
    /** Every load ends in "no fill" on the main thread. */
    static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        com.bytedance.sdk.openadsdk.api.NoFill.post(listener);
    }

    View getBannerView();
    void setAdInteractionListener(PAGBannerAdInteractionListener listener);
    void destroy();
}
