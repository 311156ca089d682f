// Stand-in for com.ogury.ad.OguryBannerAdView (Ogury SDK, not served by the registries).
// Every load ends in "no fill" on the main thread; the view stays empty.
package com.ogury.ad;

import android.content.Context;
import android.widget.FrameLayout;
import com.ogury.ad.common.OguryMediation;

public class OguryBannerAdView extends FrameLayout {
    private OguryBannerAdViewListener listener;

    public OguryBannerAdView(Context context, String adUnitId, OguryBannerAdSize size, OguryMediation mediation) {
        super(context);
    }

    public void setListener(OguryBannerAdViewListener listener) { this.listener = listener; }

    public void load(String bidResponse) {
        NoFill.post(() -> {
            if (listener != null) listener.onAdError(this, NoFill.error());
        });
    }

    public void destroy() {}
}
