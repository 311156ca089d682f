// Stand-in for com.velvovik.adapters.exchange.rendering.utils.helpers.DisplayUtils (CAS Exchange rendering SDK, not served by the registries).
package com.velvovik.adapters.exchange.rendering.utils.helpers;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {}

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
