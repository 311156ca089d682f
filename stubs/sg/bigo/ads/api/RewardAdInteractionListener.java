// Stand-in for sg.bigo.ads.api.RewardAdInteractionListener (Bigo Ads SDK, not served by the registries).
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
