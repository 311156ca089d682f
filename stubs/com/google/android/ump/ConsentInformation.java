// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which the
// registries here do not serve: only the members the app calls. No consent service runs here: the status is
// UNKNOWN until an update request, which finds the consent already given, so no form is shown.
package com.google.android.ump;

import android.app.Activity;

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

    private int status = ConsentStatus.UNKNOWN;

    ConsentInformation() {}

    public int getConsentStatus() {
        return status;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        status = ConsentStatus.OBTAINED;
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
