// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads SDK, not served by the registries).
// The reward of a rewarded ad.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
