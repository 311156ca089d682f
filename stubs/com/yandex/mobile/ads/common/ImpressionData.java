// Stand-in for com.yandex.mobile.ads.common.ImpressionData (Yandex Mobile Ads SDK, not served by the registries).
// Impression details; the placeholder ads give an empty one.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
