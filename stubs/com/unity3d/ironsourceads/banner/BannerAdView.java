// Stand-in for com.unity3d.ironsourceads.banner.BannerAdView (IronSource Ads SDK, not served by the registries).
// The stand-in loader never loads a banner, so no instance is ever handed out.
package com.unity3d.ironsourceads.banner;

import android.content.Context;
import android.widget.FrameLayout;
import com.unity3d.ironsourceads.AdInfo;

public class BannerAdView extends FrameLayout {
    private final AdInfo adInfo;
    private BannerAdViewListener listener;

    public BannerAdView(Context context, AdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() { return adInfo; }

    public void setListener(BannerAdViewListener listener) { this.listener = listener; }

    public void destroy() { listener = null; }
}
