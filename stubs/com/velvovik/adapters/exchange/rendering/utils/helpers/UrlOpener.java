// Stand-in for com.velvovik.adapters.exchange.rendering.utils.helpers.UrlOpener (CAS Exchange rendering SDK, not served by the registries).
// Opens a link in the app that handles it.
package com.velvovik.adapters.exchange.rendering.utils.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class UrlOpener {
    private UrlOpener() {}

    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
