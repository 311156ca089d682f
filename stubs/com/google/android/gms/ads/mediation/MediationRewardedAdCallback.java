// Stand-in for com.google.android.gms.ads.mediation.MediationRewardedAdCallback (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);

    void onUserEarnedReward();

    void onVideoStart();

    void onVideoComplete();
}
