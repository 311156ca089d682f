// Stand-in for sg.bigo.ads.api.BannerAd (Bigo Ads SDK, not served by the registries).
// A loaded banner; never produced here, since every load ends in "no fill".
package sg.bigo.ads.api;

import android.view.View;

public interface BannerAd extends Ad {
    View adView();
    void setAdInteractionListener(AdInteractionListener listener);
}
