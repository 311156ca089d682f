// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAd (IronSource Ads SDK, not served by the registries).
// The stand-in loader never loads an ad, so no instance is ever handed out and nothing is shown.
package com.unity3d.ironsourceads.interstitial;

import android.app.Activity;
import com.unity3d.ironsourceads.AdInfo;

public class InterstitialAd {
    private final AdInfo adInfo;
    private InterstitialAdListener listener;

    public InterstitialAd(AdInfo adInfo) { this.adInfo = adInfo; }

    public AdInfo getAdInfo() { return adInfo; }

    public boolean isReadyToShow() { return false; }

    public void setListener(InterstitialAdListener listener) { this.listener = listener; }

    public void show(Activity activity) {}

    public void destroy() { listener = null; }
}
