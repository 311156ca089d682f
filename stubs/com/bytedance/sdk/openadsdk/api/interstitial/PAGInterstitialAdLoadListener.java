// Stand-in for com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public interface PAGInterstitialAdLoadListener extends PAGLoadListener<PAGInterstitialAd> {
}
