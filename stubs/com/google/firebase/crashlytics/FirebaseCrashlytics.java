// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, not
// served by the registries): the members the app calls; nothing is recorded or sent.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, int value) {
    }

    public void log(String message) {
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void sendUnsentReports() {
    }

    public void deleteUnsentReports() {
    }

    public void setUserId(String id) {
    }
}
