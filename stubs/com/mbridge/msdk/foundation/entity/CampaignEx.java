// Stand-in for com.mbridge.msdk.foundation.entity.CampaignEx (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.foundation.entity;

import com.mbridge.msdk.out.Campaign;

public class CampaignEx extends Campaign {
    private String videoUrlEncode;
    private String videoResolution;
    private String imageSize;

    public String getVideoUrlEncode() { return videoUrlEncode; }

    public String getVideoResolution() { return videoResolution; }

    public String getImageSize() { return imageSize; }
}
