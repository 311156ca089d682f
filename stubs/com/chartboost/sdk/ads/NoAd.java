// Part of the Chartboost stand-in (the SDK is not served by the registries); not an SDK class.
// The answers of the stand-in ads, posted to the main thread as the SDK posts its callbacks: a cache finds no ad,
// a show finds no cached ad.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

final class NoAd {
    private NoAd() {}

    static void cacheFailed(Ad ad, AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(
                new CacheEvent(null, ad), new CacheError(CacheError.Code.NO_AD_FOUND, null)));
    }

    static void showFailed(Ad ad, AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdShown(
                new ShowEvent(null, ad), new ShowError(ShowError.Code.NO_CACHED_AD, null)));
    }
}
