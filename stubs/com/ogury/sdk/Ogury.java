// Stand-in for com.ogury.sdk.Ogury (Ogury SDK, not served by the registries).
package com.ogury.sdk;

import android.content.Context;

public final class Ogury {
    private Ogury() {}

    /** Nothing to set up: the start is immediate. */
    public static void start(Context context, String assetKey) {}
}
