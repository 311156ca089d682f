// Stand-in for com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdRewardListener (IronSource SDK,
// not served by the registries).
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

public interface AdapterAdRewardListener extends AdapterAdInteractionListener {
    void onAdRewarded();
}
