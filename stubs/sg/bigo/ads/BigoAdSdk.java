// Stand-in for sg.bigo.ads.BigoAdSdk (Bigo Ads SDK, not served by the registries).
// Initialisation completes at once.
package sg.bigo.ads;

import android.content.Context;
import sg.bigo.ads.api.AdConfig;

public final class BigoAdSdk {
    private BigoAdSdk() {}

    public interface InitListener {
        void onInitialized();
    }

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        listener.onInitialized();
    }
}
