// Stand-in for sg.bigo.ads.api.MediaView (Bigo Ads SDK, not served by the registries).
// The view a native ad plays its media in; stays empty here.
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
