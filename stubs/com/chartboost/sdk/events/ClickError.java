// Stand-in for com.chartboost.sdk.events.ClickError (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.events;

public class ClickError {
    public enum Code { INTERNAL }

    private final Code code;
    private final Exception exception;

    public ClickError(Code code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }

    public Code getCode() { return code; }

    public Exception getException() { return exception; }
}
