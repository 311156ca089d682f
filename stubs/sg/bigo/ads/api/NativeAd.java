// Stand-in for sg.bigo.ads.api.NativeAd (Bigo Ads SDK, not served by the registries).
// A loaded native ad; never produced here, since every load ends in "no fill".
package sg.bigo.ads.api;

import android.view.View;
import android.view.ViewGroup;
import java.util.List;

public interface NativeAd extends Ad {
    enum CreativeType { UNKNOWN, IMAGE, VIDEO }

    String getTitle();
    String getDescription();
    String getCallToAction();
    String getAdvertiser();
    String getWarning();
    CreativeType getCreativeType();
    boolean hasIcon();
    float getMediaContentAspectRatio();
    void setAdInteractionListener(AdInteractionListener listener);
    void registerViewForInteraction(ViewGroup adView, MediaView mediaView, View iconView,
                                    AdOptionsView optionsView, List<View> clickableViews);
}
