// Part of the Audience Network stand-in (the SDK is not served by the registries); not an SDK class.
// The shared "no fill" answer of the stand-in ads, posted to the main thread as the SDK posts its results.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {}

    static void post(Ad ad, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(ad, AdError.NO_FILL);
        });
    }
}
