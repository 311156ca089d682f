// Part of the Yandex Mobile Ads stand-in (the SDK is not served by the registries); not an SDK class.
// The shared "no fill" answer of the stand-in loaders, posted to the main thread as the SDK posts its results.
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    public static final int CODE = 4;

    private NoFill() {}

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static AdRequestError error() {
        return new AdRequestError(CODE, "no fill");
    }
}
