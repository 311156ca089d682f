// Stand-in for com.chartboost.sdk.events.CacheError (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.events;

public class CacheError {
    public enum Code { INTERNAL, INTERNET_UNAVAILABLE, NETWORK_FAILURE, NO_AD_FOUND, SESSION_NOT_STARTED, BANNER_DISABLED }

    private final Code code;
    private final Exception exception;

    public CacheError(Code code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }

    public Code getCode() { return code; }

    public Exception getException() { return exception; }
}
