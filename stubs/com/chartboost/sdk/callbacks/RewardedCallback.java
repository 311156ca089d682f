// Stand-in for com.chartboost.sdk.callbacks.RewardedCallback (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.RewardEvent;

public interface RewardedCallback extends DismissibleAdCallback {
    void onRewardEarned(RewardEvent event);
}
