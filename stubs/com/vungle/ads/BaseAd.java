// Stand-in for com.vungle.ads.BaseAd (Vungle SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package com.vungle.ads;

public abstract class BaseAd {
    private BaseAdListener adListener;

    public BaseAdListener getAdListener() { return adListener; }

    public void setAdListener(BaseAdListener adListener) { this.adListener = adListener; }

    public String getCreativeId() { return null; }

    public void load(String adMarkup) {
        NoFill.post(this, adListener);
    }
}
