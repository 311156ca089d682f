// Part of the Yandex Mobile Ads stand-in (the SDK is not served by the registries); not an SDK class.
// What a filled load shows: a solid view in the stand-in's own colour with the word "Ad" on it, in a
// banner or in a full-screen window that back closes.
package com.yandex.mobile.ads.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class PlaceholderAd {
    /** The colour the placeholder ads are drawn in. */
    public static final int COLOR = 0xFFFC3F1D;

    private PlaceholderAd() {}

    public static View view(Context context, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(COLOR);
        view.setOnClickListener(onClick);
        return view;
    }

    /**
     * Shows a full-screen ad on the activity; onShown runs once it is on screen, onClicked on a click,
     * onDismissed once it is closed.
     */
    public static void show(Activity activity, Runnable onShown, Runnable onClicked, Runnable onDismissed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view(activity, v -> onClicked.run()));
        dialog.setOnDismissListener(d -> onDismissed.run());
        dialog.show();
        onShown.run();
    }
}
