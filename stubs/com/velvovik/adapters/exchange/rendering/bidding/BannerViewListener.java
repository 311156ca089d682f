// Stand-in for com.velvovik.adapters.exchange.rendering.bidding.BannerViewListener (CAS Exchange rendering SDK, not served by the registries).
// Events of a banner view.
package com.velvovik.adapters.exchange.rendering.bidding;

import com.velvovik.adapters.exchange.api.exceptions.AdException;

public interface BannerViewListener {
    void releaseRequest();
    void onBannerLoaded();
    void onBannerShown();
    void onBannerFailed(AdException exception);
    void reportClick();
}
