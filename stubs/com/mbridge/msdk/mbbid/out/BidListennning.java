// Stand-in for com.mbridge.msdk.mbbid.out.BidListennning (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String message);

    void onSuccessed(BidResponsed response);
}
