// Stand-in for com.vungle.ads.BaseFullscreenAd (Vungle SDK, not served by the registries).
// Never loaded here, so play shows nothing.
package com.vungle.ads;

import android.content.Context;

public abstract class BaseFullscreenAd extends BaseAd {
    public void play(Context context) {}
}
