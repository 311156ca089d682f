// Stand-in for com.unity3d.mediation.impression.LevelPlayImpressionData (IronSource LevelPlay SDK, not served by
// the registries). The stand-in shows no ad, so no impression is ever built.
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData {
    private final String auctionId;
    private final String adNetwork;
    private final String creativeId;
    private final String instanceId;
    private final Double revenue;
    private final String precision;

    public LevelPlayImpressionData(String auctionId, String adNetwork, String creativeId, String instanceId,
                                   Double revenue, String precision) {
        this.auctionId = auctionId;
        this.adNetwork = adNetwork;
        this.creativeId = creativeId;
        this.instanceId = instanceId;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getAuctionId() { return auctionId; }

    public String getAdNetwork() { return adNetwork; }

    public String getCreativeId() { return creativeId; }

    public String getInstanceId() { return instanceId; }

    public Double getRevenue() { return revenue; }

    public String getPrecision() { return precision; }
}
