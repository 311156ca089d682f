// Stand-in for com.google.android.gms.ads.mediation.MediationNativeAdConfiguration (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationNativeAdConfiguration extends MediationAdConfiguration {
    public MediationNativeAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
