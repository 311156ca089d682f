// Part of the Pangle stand-in (the SDK is not served by the registries); not an SDK class.
// The shared "no fill" answer of the stand-in loads, posted to the main thread as the SDK posts its results.
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    private NoFill() {}

    public static void post(PAGLoadListener<?> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(20001, "no fill"));
    }
}
