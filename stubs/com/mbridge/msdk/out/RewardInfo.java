// Stand-in for com.mbridge.msdk.out.RewardInfo (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) { this.completeView = completeView; }

    public boolean isCompleteView() { return completeView; }
}
