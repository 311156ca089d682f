// Stand-in for com.ironsource.mediationsdk.logger.IronSourceError (IronSource SDK, not served by the registries).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** The code the stand-in loaders answer with: no ad to load. */
    public static final int NO_FILL = 509;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }
}
