// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not served by
// the registries): the members the app calls, with the real event and parameter names; nothing is
// collected or sent: each event is written to the Android log (tag "FA") instead.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("Logging event: name=").append(name);
        for (String key : params.keySet()) {
            text.append(", ").append(key).append('=').append(params.get(key));
        }
        Log.i("FA", text.toString());
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public void resetAnalyticsData() {
    }

    public void setUserId(String id) {
    }
}
