// Part of the Google Mobile Ads stand-in (the SDK is not served by the registries); not an SDK class.
// The shared "no fill" answer of the stand-in loaders, posted to the main thread as the SDK posts its results.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    private NoFill() {}

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static LoadAdError error() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill", "com.google.android.gms.ads", null, null);
    }
}
