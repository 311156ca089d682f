// Part of the Yandex Mobile Ads stand-in (the SDK is not served by the registries); not an SDK class.
// The stand-in loaders' answer, posted to the main thread as the SDK posts its results: a placeholder ad
// fills every load, unless a test has called setFailing(true), when every load ends in "no fill".
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    public static final int CODE = 4;

    private static volatile boolean failing;

    private NoFill() {}

    /** Makes every later load end in "no fill" (true) or fill again (false). */
    public static void setFailing(boolean value) {
        failing = value;
    }

    /** Posts the answer to a load: onFill when the load fills, onFail with the error otherwise. */
    public static void answer(Runnable onFill, java.util.function.Consumer<AdRequestError> onFail) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failing) onFail.accept(new AdRequestError(CODE, "no fill"));
            else onFill.run();
        });
    }
}
