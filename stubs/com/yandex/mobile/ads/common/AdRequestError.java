// Stand-in for com.yandex.mobile.ads.common.AdRequestError (Yandex Mobile Ads SDK, not served by the registries).
// Carries the code and text of a failed load.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }

    public String getDescription() { return description; }
}
