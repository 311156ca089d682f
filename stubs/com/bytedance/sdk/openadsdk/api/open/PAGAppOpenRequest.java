// Stand-in for com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {}
