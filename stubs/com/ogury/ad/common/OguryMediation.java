// Stand-in for com.ogury.ad.common.OguryMediation (Ogury SDK, not served by the registries).
// Names the mediation that loads the ads.
package com.ogury.ad.common;

public class OguryMediation {}
