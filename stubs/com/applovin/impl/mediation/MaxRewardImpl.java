// Stand-in for com.applovin.impl.mediation.MaxRewardImpl (AppLovin MAX SDK, not served by the registries).
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxReward;

public class MaxRewardImpl implements MaxReward {
    private MaxRewardImpl() {}

    public static MaxReward createDefault() { return new MaxRewardImpl(); }
}
