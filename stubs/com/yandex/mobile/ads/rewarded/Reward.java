// Stand-in for com.yandex.mobile.ads.rewarded.Reward (Yandex Mobile Ads SDK, not served by the registries).
// The reward a rewarded ad grants.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
