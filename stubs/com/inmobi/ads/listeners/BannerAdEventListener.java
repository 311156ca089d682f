// Stand-in for com.inmobi.ads.listeners.BannerAdEventListener (InMobi SDK, not served by the registries).
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

public abstract class BannerAdEventListener {
    public void onAdLoadSucceeded(InMobiBanner ad) {}

    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {}
}
