// Stand-in for sg.bigo.ads.api.RewardVideoAd (Bigo Ads SDK, not served by the registries).
// A loaded rewarded ad; never produced here, since every load ends in "no fill".
package sg.bigo.ads.api;

import android.app.Activity;

public interface RewardVideoAd extends Ad {
    void setAdInteractionListener(RewardAdInteractionListener listener);
    void show(Activity activity);
}
