// Stand-in for com.google.android.gms.ads.mediation.MediationAdLoadCallback (Google Mobile Ads SDK, not served by the registries).
// Where a mediation adapter answers a load.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
