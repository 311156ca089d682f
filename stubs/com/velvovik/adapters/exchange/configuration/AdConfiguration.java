// Stand-in for com.velvovik.adapters.exchange.configuration.AdConfiguration (CAS Exchange rendering SDK, not served by the registries).
// How an ad unit is to be rendered.
package com.velvovik.adapters.exchange.configuration;

import android.util.Size;
import com.velvovik.adapters.exchange.api.data.AdUnitFormat;

public class AdConfiguration {
    private AdUnitFormat adFormat;
    private Size bannerSize;
    private boolean rewarded;
    private boolean nativeAd;
    private boolean closeOnFinish;

    public void setAdFormat(AdUnitFormat adFormat) { this.adFormat = adFormat; }

    public Size getBannerSize() { return bannerSize; }

    public void setBannerSize(Size bannerSize) { this.bannerSize = bannerSize; }

    public void setRewarded(boolean rewarded) { this.rewarded = rewarded; }

    public void setNative(boolean nativeAd) { this.nativeAd = nativeAd; }

    public boolean getCloseOnFinish() { return closeOnFinish; }

    public void setCloseOnFinish(boolean closeOnFinish) { this.closeOnFinish = closeOnFinish; }
}
