// Stand-in for com.chartboost.sdk.events.ImpressionEvent (Chartboost SDK, not served by the registries).
// The stand-in shows no ad, so no impression event is ever built.
package com.chartboost.sdk.events;

public class ImpressionEvent {
    private final String adID;

    public ImpressionEvent(String adID) { this.adID = adID; }

    public String getAdID() { return adID; }
}
