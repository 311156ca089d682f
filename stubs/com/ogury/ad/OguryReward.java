// Stand-in for com.ogury.ad.OguryReward (Ogury SDK, not served by the registries).
package com.ogury.ad;

public class OguryReward {
    private OguryReward() {}
}
