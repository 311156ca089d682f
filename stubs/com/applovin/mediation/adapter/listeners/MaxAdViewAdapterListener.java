// Stand-in for com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener (AppLovin MAX SDK, not served by the registries).
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import android.view.View;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
    void onAdViewAdLoaded(View adView, Bundle extraInfo);

    void onAdViewAdLoadFailed(MaxAdapterError error);

    void onAdViewAdDisplayed();

    void onAdViewAdDisplayFailed(MaxAdapterError error, Bundle extraInfo);

    void onAdViewAdClicked();
}
