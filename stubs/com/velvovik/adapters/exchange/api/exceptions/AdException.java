// Stand-in for com.velvovik.adapters.exchange.api.exceptions.AdException (CAS Exchange rendering SDK, not served by the registries).
// A failed load or show, with the auction loss code it implies.
package com.velvovik.adapters.exchange.api.exceptions;

public class AdException extends Exception {
    private final int lossCode;

    public AdException(String message, int lossCode) {
        super(message);
        this.lossCode = lossCode;
    }

    public int getLossCode() { return lossCode; }

    // The stand-in views' only answer: no bid was rendered.
    public static AdException noBids() {
        return new AdException("No bids", 0);
    }
}
