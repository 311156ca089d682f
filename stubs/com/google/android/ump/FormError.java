// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which the
// registries here do not serve: only the members the app calls. No consent service runs here: the status is
// UNKNOWN until an update request, which finds the consent already given, so no form is shown.
package com.google.android.ump;

public class FormError {
    /** UMP error code: internal error. */
    private static final int INTERNAL_ERROR = 1;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    static FormError unavailable() {
        return new FormError(INTERNAL_ERROR, "UMP unavailable");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
