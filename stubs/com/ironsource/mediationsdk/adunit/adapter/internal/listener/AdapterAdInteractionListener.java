// Stand-in for com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener (IronSource
// SDK, not served by the registries).
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

public interface AdapterAdInteractionListener extends AdapterAdListener {
    void onAdOpened();

    void onAdShowSuccess();

    void onAdShowFailed(int errorCode, String errorMessage);

    void onAdClicked();

    void onAdClosed();
}
