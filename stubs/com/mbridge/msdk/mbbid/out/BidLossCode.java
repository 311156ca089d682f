// Stand-in for com.mbridge.msdk.mbbid.out.BidLossCode (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.mbbid.out;

public class BidLossCode {
    private final int code;

    private BidLossCode(int code) { this.code = code; }

    public static BidLossCode bidPriceNotHighest() { return new BidLossCode(102); }

    public static BidLossCode bidWinButNotShow() { return new BidLossCode(103); }
}
