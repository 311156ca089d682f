// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which the
// registries here do not serve: only the members the app calls. No consent service runs here: the status is
// UNKNOWN until an update request, which finds the consent already given, so no form is shown. As UMP does,
// the status found is kept on the device and read at the next start, before that start's update request.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences store;

    ConsentInformation(Context context) {
        store = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return store.getInt("consent_status", ConsentStatus.UNKNOWN);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        store.edit().putInt("consent_status", ConsentStatus.OBTAINED).apply();
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
