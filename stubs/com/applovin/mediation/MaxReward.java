// Stand-in for com.applovin.mediation.MaxReward (AppLovin MAX SDK, not served by the registries).
package com.applovin.mediation;

public interface MaxReward {
}
