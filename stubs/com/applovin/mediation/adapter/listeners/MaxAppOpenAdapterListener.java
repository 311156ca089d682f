// Stand-in for com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener (AppLovin MAX SDK, not served by the registries).
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAppOpenAdapterListener {
    void onAppOpenAdLoaded(Bundle extraInfo);

    void onAppOpenAdLoadFailed(MaxAdapterError error);

    void onAppOpenAdDisplayed(Bundle extraInfo);

    void onAppOpenAdDisplayFailed(MaxAdapterError error, Bundle extraInfo);

    void onAppOpenAdClicked();

    void onAppOpenAdHidden();
}
