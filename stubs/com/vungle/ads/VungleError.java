// Stand-in for com.vungle.ads.VungleError (Vungle SDK, not served by the registries).
package com.vungle.ads;

public class VungleError extends Exception {
    public static final int NO_SERVE = 10001;

    private final int code;

    public VungleError(int code, String errorMessage) {
        super(errorMessage);
        this.code = code;
    }

    public int getCode() { return code; }

    public String getErrorMessage() { return getMessage(); }
}
