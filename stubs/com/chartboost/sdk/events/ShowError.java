// Stand-in for com.chartboost.sdk.events.ShowError (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.events;

public class ShowError {
    public enum Code { INTERNAL, NO_CACHED_AD, AD_ALREADY_VISIBLE, INTERNET_UNAVAILABLE, SESSION_NOT_STARTED }

    private final Code code;
    private final Exception exception;

    public ShowError(Code code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }

    public Code getCode() { return code; }

    public Exception getException() { return exception; }
}
