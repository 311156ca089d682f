// Stand-in for com.ysocorp.ysonetwork.YsoNetwork (YSO Network SDK, not served by the registries).
// Nothing is ever loaded here, so every show closes at once, not completed, on the main thread.
package com.ysocorp.ysonetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class YsoNetwork {
    private YsoNetwork() {}

    public static void bannerShow(String key, YNManager.ActionDisplay action, Activity activity) {
        notShown(action);
    }

    public static void interstitialShow(String key, YNManager.ActionDisplay action, Activity activity) {
        notShown(action);
    }

    public static void rewardedShow(String key, YNManager.ActionDisplay action, Activity activity) {
        notShown(action);
    }

    private static void notShown(YNManager.ActionDisplay action) {
        new Handler(Looper.getMainLooper()).post(() -> action.onClose(false, false));
    }
}
