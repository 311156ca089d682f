// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK, not served by the registries).
// Only its class is used, as the key of the AdMob network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
