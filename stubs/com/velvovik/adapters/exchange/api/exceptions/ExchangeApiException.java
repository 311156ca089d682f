// Stand-in for com.velvovik.adapters.exchange.api.exceptions.ExchangeApiException (CAS Exchange rendering SDK, not served by the registries).
package com.velvovik.adapters.exchange.api.exceptions;

public class ExchangeApiException extends Exception {
    public ExchangeApiException(String message) {
        super(message);
    }
}
