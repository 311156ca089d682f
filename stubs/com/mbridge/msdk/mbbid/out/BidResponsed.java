// Stand-in for com.mbridge.msdk.mbbid.out.BidResponsed (Mintegral SDK, not served by the registries).
// The stand-in BidManager never answers with a bid, so no instance is ever handed out.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;

    public BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() { return price; }

    public String getBidToken() { return bidToken; }

    public void sendWinNotice(Context context) {}

    public void sendLossNotice(Context context, BidLossCode code) {}
}
