// Stand-in for com.chartboost.sdk.callbacks.DismissibleAdCallback (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.DismissEvent;

public interface DismissibleAdCallback extends AdCallback {
    void onAdDismiss(DismissEvent event);
}
