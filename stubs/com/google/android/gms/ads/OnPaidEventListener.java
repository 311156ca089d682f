// Stand-in for com.google.android.gms.ads.OnPaidEventListener (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
