// Part of the Google Mobile Ads stand-in (the SDK is not served by the registries); not an SDK class.
// The placeholder ad the stand-in serves: a solid view in Google's blue with the word "Ad". A
// full-screen ad shows it in a dialog over the activity; tapping it is a click, closing the dialog
// dismisses the ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class Placeholder {
    public static final int COLOR = Color.rgb(66, 133, 244);

    private Placeholder() {}

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static View createView(Context context, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setBackgroundColor(COLOR);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("Ad");
        view.setOnClickListener(onClick);
        return view;
    }

    /** A loaded full-screen placeholder: the callbacks it is given. */
    public abstract static class FullScreen {
        private FullScreenContentCallback callback;
        private OnPaidEventListener paidListener;

        public FullScreenContentCallback getFullScreenContentCallback() { return callback; }

        public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

        public OnPaidEventListener getOnPaidEventListener() { return paidListener; }

        public void setOnPaidEventListener(OnPaidEventListener listener) { paidListener = listener; }

        public ResponseInfo getResponseInfo() { return null; }

        public void setImmersiveMode(boolean immersiveMode) {}
    }

    /** Shows the full-screen placeholder; the shown ad reports its impression at once. */
    public static void show(Activity activity, FullScreenContentCallback callback, Runnable onShown) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(createView(activity, v -> {
            if (callback != null) callback.onAdClicked();
        }));
        dialog.setOnDismissListener(d -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (onShown != null) onShown.run();
    }
}
