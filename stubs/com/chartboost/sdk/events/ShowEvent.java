// Stand-in for com.chartboost.sdk.events.ShowEvent (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ShowEvent {
    private final String adID;
    private final Ad ad;

    public ShowEvent(String adID, Ad ad) {
        this.adID = adID;
        this.ad = ad;
    }

    public String getAdID() { return adID; }
}
