// Stand-in for com.ysocorp.ysonetwork.YsoNetwork (YSO Network SDK, not served by the registries).
// Initialisation is immediate; every load ends in "no fill" on the main thread, so nothing is ever
// loaded and every show closes at once, not completed, on the main thread.
package com.ysocorp.ysonetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ysocorp.ysonetwork.enums.YNEnumActionError;

public final class YsoNetwork {
    private YsoNetwork() {}

    public static void initialize(Context context, String key) {}

    public static void bannerLoad(String key, YNManager.ActionLoad action) {
        noFill(action);
    }

    public static void interstitialLoad(String key, YNManager.ActionLoad action) {
        noFill(action);
    }

    public static void rewardedLoad(String key, YNManager.ActionLoad action) {
        noFill(action);
    }

    private static void noFill(YNManager.ActionLoad action) {
        new Handler(Looper.getMainLooper()).post(() -> action.onLoad(YNEnumActionError.NoFill));
    }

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
