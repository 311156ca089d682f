// Part of the Bigo Ads stand-in (the SDK is not served by the registries); not an SDK class.
// The shared "no fill" answer of the stand-in loaders, posted to the main thread as the SDK posts its results.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

abstract class AdLoader<T extends Ad, R> {
    private final AdLoadListener<T> listener;

    AdLoader(AdLoadListener<T> listener) {
        this.listener = listener;
    }

    public void loadAd(R request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(new AdError(AdError.ERROR_CODE_NO_FILL, "no fill"));
        });
    }
}
