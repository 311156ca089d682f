// Stand-in for com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener (IronSource SDK,
// not served by the registries).
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

import android.view.View;
import android.widget.FrameLayout;

public interface AdapterAdViewListener extends AdapterAdListener {
    void onAdLoadSuccess(View adView, FrameLayout.LayoutParams layoutParams);

    void onAdClicked();
}
