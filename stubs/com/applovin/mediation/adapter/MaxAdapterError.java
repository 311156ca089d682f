// Stand-in for com.applovin.mediation.adapter.MaxAdapterError (AppLovin MAX SDK, not served by the registries).
// An error an adapter reports to MAX, with the mediated network's code and message.
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

public class MaxAdapterError implements MaxError {
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209, "Internal error");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-5207, "No Connection");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-5206, "Timeout");
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-5208, "Ad Expired");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5202, "Invalid Configuration");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-4205, "Ad Display Failed");

    private final int code;
    private final String message;
    private final int mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;

    public MaxAdapterError(int code, String message) {
        this(code, message, 0, "");
    }

    public MaxAdapterError(MaxAdapterError baseError, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
        this(baseError.code, baseError.message, mediatedNetworkErrorCode, mediatedNetworkErrorMessage);
    }

    public MaxAdapterError(int code, String message, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
        this.code = code;
        this.message = message;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
    }

    @Override
    public int getCode() { return code; }

    @Override
    public String getMessage() { return message; }

    public int getMediatedNetworkErrorCode() { return mediatedNetworkErrorCode; }

    @Override
    public String getMediatedNetworkErrorMessage() { return mediatedNetworkErrorMessage; }
}
