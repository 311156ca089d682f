// Stand-in for com.mbridge.msdk.mbbid.out.CommonBidRequestParams (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    private final String placementId;
    private final String unitId;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
