// Stand-in for com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd (Pangle SDK, not served by the registries).
// A loaded native ad; never produced here, since no ad is ever served.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import java.util.List;

public interface PAGNativeAd extends PangleAd {
    /** Every load ends in "no fill" on the main thread. */
    static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        com.bytedance.sdk.openadsdk.api.NoFill.post(listener);
    }

    PAGNativeAdData getNativeAdData();
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    View dislikeView, PAGNativeAdInteractionListener listener);
}
