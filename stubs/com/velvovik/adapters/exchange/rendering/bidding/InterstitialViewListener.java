// Stand-in for com.velvovik.adapters.exchange.rendering.bidding.InterstitialViewListener (CAS Exchange rendering SDK, not served by the registries).
// Events of an interstitial view.
package com.velvovik.adapters.exchange.rendering.bidding;

import com.velvovik.adapters.exchange.api.exceptions.AdException;
import com.velvovik.adapters.exchange.api.rendering.InterstitialView;
import com.velvovik.adapters.exchange.rendering.models.AdDetails;

public interface InterstitialViewListener {
    void onViewClosed(InterstitialView view, AdDetails adDetails);
    void onViewFailed(InterstitialView view, AdException error);
    void onViewStarted(InterstitialView view);
    void onViewClicked(InterstitialView view);
    void onViewClickThroughClosed(InterstitialView view);
    void onViewCompleted(InterstitialView view);
    void onViewVideoCompleted(InterstitialView view);
}
