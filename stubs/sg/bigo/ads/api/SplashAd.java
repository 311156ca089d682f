// Stand-in for sg.bigo.ads.api.SplashAd (Bigo Ads SDK, not served by the registries).
// A loaded splash ad; never produced here, since every load ends in "no fill".
package sg.bigo.ads.api;

import android.app.Activity;

public interface SplashAd extends Ad {
    void setAdInteractionListener(SplashAdInteractionListener listener);
    void show(Activity activity);
}
