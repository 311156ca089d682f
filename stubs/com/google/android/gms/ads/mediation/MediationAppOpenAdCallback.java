// Stand-in for com.google.android.gms.ads.mediation.MediationAppOpenAdCallback (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAppOpenAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);
}
