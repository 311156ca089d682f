// Stand-in for com.vungle.ads.VungleBannerView (Vungle SDK, not served by the registries).
// Every load ends in "no fill" on the main thread; the view stays empty.
package com.vungle.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class VungleBannerView extends RelativeLayout {
    private final BaseAd ad = new BaseAd() {};

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
    }

    public void setAdListener(BannerAdListener listener) { ad.setAdListener(listener); }

    public void load(String adMarkup) { ad.load(adMarkup); }

    public void finishAd() {}
}
