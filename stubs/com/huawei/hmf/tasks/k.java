// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. Without HMS Core (the default) nothing is available; with it (HmsDevice) no Huawei ID is signed in: every IAP request asks for the sign-in, which is cancelled. Nothing is purchased.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** The executor of listeners added without one: the main thread, as in HMS. */
public final class k {
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Executor a() {
        return MAIN_THREAD;
    }
}
