// Stand-in for com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData (Pangle SDK, not served by the registries).
// The assets of a native ad.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;

public interface PAGNativeAdData {
    enum PAGNativeMediaType { PAGNativeMediaTypeImage, PAGNativeMediaTypeVideo }

    String getTitle();
    String getDescription();
    String getButtonText();
    PAGImageItem getIcon();
    PAGNativeMediaType getMediaType();
    View getMediaView();
    View getAdLogoView();
}
