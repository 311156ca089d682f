// Stand-in for com.yandex.mobile.ads.common.ImpressionData (Yandex Mobile Ads SDK, not served by the registries).
// Impression details; never produced here, since no ad is shown.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
