// Stand-in for com.ogury.ad.OguryAdError (Ogury SDK, not served by the registries).
package com.ogury.ad;

import com.ogury.core.OguryError;

public class OguryAdError extends OguryError {
    public enum Type { LOAD_ERROR, SHOW_ERROR }

    public static final int NO_FILL = 2201;

    private final Type type;

    public OguryAdError(int code, String message, Type type) {
        super(code, message);
        this.type = type;
    }

    public Type getType() { return type; }
}
