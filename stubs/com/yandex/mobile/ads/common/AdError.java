// Stand-in for com.yandex.mobile.ads.common.AdError (Yandex Mobile Ads SDK, not served by the registries).
// Carries the text of a failed show.
package com.yandex.mobile.ads.common;

public class AdError {
    private final String description;

    public AdError(String description) { this.description = description; }

    public String getDescription() { return description; }
}
