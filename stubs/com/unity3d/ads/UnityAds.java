// Stand-in for com.unity3d.ads.UnityAds (Unity Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread; a show fails as not ready.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    private UnityAds() {}

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, TIMEOUT }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Nothing to set up: initialisation is immediate. */
    public static void initialize(Context context, String gameId, boolean testMode) {}

    /** No token is ever ready. */
    public static void getToken(IUnityAdsTokenListener listener) {
        listener.onUnityAdsTokenReady(null);
    }

    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill"));
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            IUnityAdsShowListener listener) {
        post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not ready"));
    }
}
