// Stand-in for com.google.android.gms.ads.mediation.MediationAdCallback (Google Mobile Ads SDK, not served by the registries).
// What a mediation adapter reports about the ad it delivered.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();

    void onAdClosed();

    void reportAdImpression();

    void reportAdClicked();
}
