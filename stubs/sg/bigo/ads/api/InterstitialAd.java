// Stand-in for sg.bigo.ads.api.InterstitialAd (Bigo Ads SDK, not served by the registries).
// A loaded full-screen ad; never produced here, since every load ends in "no fill".
package sg.bigo.ads.api;

import android.app.Activity;

public interface InterstitialAd extends Ad {
    void setAdInteractionListener(AdInteractionListener listener);
    void show(Activity activity);
}
