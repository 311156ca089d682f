// Stand-in for com.hyprmx.android.sdk.core.HyprMXErrors (HyprMX SDK, not served by the registries).
package com.hyprmx.android.sdk.core;

public enum HyprMXErrors { NO_FILL, DISPLAY_ERROR, AD_FAILED_TO_RENDER, SDK_NOT_INITIALIZED }
