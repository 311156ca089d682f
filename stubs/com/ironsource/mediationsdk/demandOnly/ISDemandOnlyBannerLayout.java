// Stand-in for com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout (IronSource SDK, not served by
// the registries). An empty layout: no banner view is ever placed in it.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.logger.IronSourceError;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private ISDemandOnlyBannerListener listener;
    private boolean destroyed;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) { this.listener = listener; }

    public boolean isDestroyed() { return destroyed; }

    public View getBannerView() { return null; }

    /** Called by the stand-in IronSource when a load of this layout ends without an ad. */
    public void onLoadFailed(String instanceId, IronSourceError error) {
        if (listener != null) listener.onBannerAdLoadFailed(instanceId, error);
    }
}
