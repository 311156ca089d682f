// Stand-in for com.ogury.core.OguryError (Ogury SDK, not served by the registries).
package com.ogury.core;

public class OguryError extends Exception {
    private final int code;

    public OguryError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
