// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. Without HMS Core (the default) nothing is available; with it (HmsDevice) no Huawei ID is signed in: every IAP request asks for the sign-in, which is cancelled. Nothing is purchased.
package com.huawei.hms.activity;

import android.app.Activity;
import android.os.Bundle;

/** HMS Core's screen that resolves a failed request, here the Huawei ID sign-in: nobody signs in, so it comes back cancelled. */
public class BridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
