// Stand-in for com.inmobi.sdk.InMobiSdk (InMobi SDK, not served by the registries).
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    private InMobiSdk() {}

    /** Nothing to set up: initialisation is immediate. */
    public static void init(Context context, String accountId) {}
}
