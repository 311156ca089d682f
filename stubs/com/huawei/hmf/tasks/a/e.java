// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. Without HMS Core (the default) nothing is available; with it (HmsDevice) no Huawei ID is signed in: every IAP request asks for the sign-in, which is cancelled. Nothing is purchased.
package com.huawei.hmf.tasks.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Ties a listener added with an Activity to it: the listener is cancelled when the activity is destroyed. */
final class e implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private final com.huawei.hmf.tasks.c listener;

    private e(Activity activity, com.huawei.hmf.tasks.c listener) {
        this.activity = activity;
        this.listener = listener;
    }

    static void c(Activity activity, com.huawei.hmf.tasks.c listener) {
        activity.getApplication().registerActivityLifecycleCallbacks(new e(activity, listener));
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            listener.cancel();
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
