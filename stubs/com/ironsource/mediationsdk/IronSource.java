// Stand-in for com.ironsource.mediationsdk.IronSource (IronSource SDK, not served by the registries).
// Only the demand-only calls: every load ends in "no fill" on the main thread, nothing is ever ready to show.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Each load reads the listener as set at the moment of the call and reports its failure on a later
 * main-thread turn, so nothing here ever reports a load success, an open, a click or a reward.
 */
public final class IronSource {
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;

    private IronSource() {}

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static IronSourceError noFill() {
        return new IronSourceError(IronSourceError.NO_FILL, "no fill");
    }

    /** Nothing to set up: initialisation is immediate. */
    public static void initISDemandOnly(Context context, String appKey) {}

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        post(() -> { if (listener != null) listener.onInterstitialAdLoadFailed(instanceId, noFill()); });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = rewardedListener;
        post(() -> { if (listener != null) listener.onRewardedVideoAdLoadFailed(instanceId, noFill()); });
    }

    /**
     * This always gives false, for any instance, where the SDK tells whether a loaded ad is
     * waiting to be shown.
     */
    public static boolean isISDemandOnlyInterstitialReady(String instanceId) { return false; }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) { return false; }

    public static void showISDemandOnlyInterstitial(String instanceId) {}

    public static void showISDemandOnlyRewardedVideo(String instanceId) {}

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        post(() -> layout.onLoadFailed(instanceId, noFill()));
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {}
}
