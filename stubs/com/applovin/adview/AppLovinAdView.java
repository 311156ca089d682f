// Stand-in for com.applovin.adview.AppLovinAdView (AppLovin MAX SDK, not served by the registries).
// An empty banner view: it renders nothing.
package com.applovin.adview;

import android.content.Context;
import android.widget.RelativeLayout;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends RelativeLayout {
    public AppLovinAdView(AppLovinAdSize size, Context context) { super(context); }

    public void setAdClickListener(AppLovinAdClickListener listener) {}

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {}

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {}

    public void renderAd(AppLovinAd ad) {}

    public void destroy() {}
}
