// Stand-in for com.ironsource.environment.ContextProvider (IronSource SDK, not served by the registries).
package com.ironsource.environment;

import android.app.Activity;

public final class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();
    private Activity currentActivity;

    private ContextProvider() {}

    public static ContextProvider getInstance() { return INSTANCE; }

    public void updateActivity(Activity activity) { currentActivity = activity; }
}
