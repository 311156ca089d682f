/*
 * Application subclass that initializes the SDK core with the application context and registers
 * the shared ActivityTracker for activity lifecycle callbacks, but only in the primary process.
 * Failures are logged, not rethrown, so app startup continues.
 */
package ru.cydatia.sdk;

import android.app.Application;
import android.util.Log;

import com.dpforge.primaree.ApplicationExtensions;

public class ApplicationWrapper extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (!ApplicationExtensions.isPrimaryProcess(this)) {
            return;
        }

        try {
            SdkCore.init(getApplicationContext());
            registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        } catch (Exception e) {
            Log.e("Cybertonica", e.getMessage(), e);
            Logger.error("Error in ApplicationWrapper.onCreate()", e);
        }
    }
}
