// Stand-in for sg.bigo.ads.api.SplashAdInteractionListener (Bigo Ads SDK, not served by the registries).
package sg.bigo.ads.api;

public interface SplashAdInteractionListener extends AdInteractionListener {
    void onAdSkipped();
    void onAdFinished();
}
