// Stand-in for com.google.android.gms.ads.mediation.MediationAdConfiguration (Google Mobile Ads SDK, not served by the registries).
// The configuration a mediation adapter is asked to load with.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() { return context; }

    public Bundle getServerParameters() { return serverParameters; }
}
