// Stand-in for com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeRequest {}
