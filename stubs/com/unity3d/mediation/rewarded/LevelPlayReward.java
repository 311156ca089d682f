// Stand-in for com.unity3d.mediation.rewarded.LevelPlayReward (IronSource LevelPlay SDK, not served by the registries).
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    private final String name;
    private final int amount;

    public LevelPlayReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }
}
