// Stand-in for com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter (IronSource SDK, not served by the
// registries). The ad instance LevelPlay creates for a network's instance of its waterfall: LevelPlay loads it with
// the instance's data and shows it with the listener of its ad.
package com.ironsource.mediationsdk.adunit.adapter.internal;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

public abstract class BaseAdAdapter {
    public abstract void loadAd(AdData adData, AdapterAdListener listener);

    public abstract void showAd(AdData adData, AdapterAdInteractionListener listener);
}
