// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which the
// registries here do not serve: only the members the app calls. No consent service runs here: the status is
// UNKNOWN until an update request, which finds the consent already given, so no form is shown.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
