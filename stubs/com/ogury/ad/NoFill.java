// Part of the Ogury stand-in (the SDK is not served by the registries); not an SDK class.
// The shared "no fill" answer of the stand-in ads, posted to the main thread as the SDK posts its results.
package com.ogury.ad;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {}

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static OguryAdError error() {
        return new OguryAdError(OguryAdError.NO_FILL, "no fill", OguryAdError.Type.LOAD_ERROR);
    }
}
