// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which the
// registries here do not serve: only the members the app calls. No consent service runs here: the consent
// status is UNKNOWN until an update request, which finds consent NOT_REQUIRED (as for a user outside the
// regions that require it); no form is shown.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
