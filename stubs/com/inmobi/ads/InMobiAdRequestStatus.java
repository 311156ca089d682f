// Stand-in for com.inmobi.ads.InMobiAdRequestStatus (InMobi SDK, not served by the registries).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) { this.statusCode = statusCode; }

    public StatusCode getStatusCode() { return statusCode; }

    public String getMessage() { return "no fill"; }
}
