// Stand-in for com.ogury.ad.OguryInterstitialAd (Ogury SDK, not served by the registries).
// Every load ends in "no fill" on the main thread; nothing is ever shown.
package com.ogury.ad;

import android.content.Context;
import com.ogury.ad.common.OguryMediation;

public class OguryInterstitialAd {
    private OguryInterstitialAdListener listener;

    public OguryInterstitialAd(Context context, String adUnitId, OguryMediation mediation) {}

    public void setListener(OguryInterstitialAdListener listener) { this.listener = listener; }

    public boolean isLoaded() { return false; }

    public void load(String bidResponse) {
        NoFill.post(() -> {
            if (listener != null) listener.onAdError(this, NoFill.error());
        });
    }

    public void show() {}
}
