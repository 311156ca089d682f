// Stand-in for sg.bigo.ads.api.AdInteractionListener (Bigo Ads SDK, not served by the registries).
// Events of a shown ad.
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdError(AdError error);
    void onAdImpression();
    void onAdClicked();
    void onAdOpened();
    void onAdClosed();
}
