// Stand-in for sg.bigo.ads.api.AdOptionsView (Bigo Ads SDK, not served by the registries).
// The view a native ad shows its ad options in; stays empty here.
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context) {
        super(context);
    }
}
