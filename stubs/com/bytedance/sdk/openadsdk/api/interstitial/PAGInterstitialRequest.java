// Stand-in for com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.interstitial;

public class PAGInterstitialRequest {}
