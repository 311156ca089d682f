// Stand-in for com.google.android.gms.ads.mediation.MediationBannerAd (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
