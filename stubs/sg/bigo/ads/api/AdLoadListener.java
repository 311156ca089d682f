// Stand-in for sg.bigo.ads.api.AdLoadListener (Bigo Ads SDK, not served by the registries).
// Load result callbacks.
package sg.bigo.ads.api;

public interface AdLoadListener<T extends Ad> {
    void onAdLoaded(T ad);
    void onError(AdError error);
}
