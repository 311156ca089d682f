// Part of the Vungle stand-in (the SDK is not served by the registries); not an SDK class.
// The shared "no fill" answer of the stand-in ads, posted to the main thread as the SDK posts its results.
package com.vungle.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {}

    static void post(BaseAd ad, BaseAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(ad, new VungleError(VungleError.NO_SERVE, "no fill"));
        });
    }
}
