// Stand-in for com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener (IronSource SDK,
// not served by the registries).
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface AdapterAdListener {
    void onAdLoadSuccess();

    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);
}
