// Stand-in for com.velvovik.adapters.exchange.rendering.views.AdViewManager (CAS Exchange rendering SDK, not served by the registries).
// Holds the creative of a view and the activity it shows in; no creative is ever loaded here.
package com.velvovik.adapters.exchange.rendering.views;

import android.app.Activity;
import com.velvovik.adapters.exchange.rendering.models.Creative;

public class AdViewManager {
    private Activity activity;

    public void setActivity(Activity activity) { this.activity = activity; }

    public Creative getCurrentCreative() { return null; }
}
