// Stand-in for com.vungle.ads.internal.model.Placement (Vungle SDK, not served by the registries).
// Never produced here, since no configuration is downloaded.
package com.vungle.ads.internal.model;

public interface Placement {
    boolean isBanner();
    boolean isInline();
    boolean isInterstitial();
    boolean isRewardedVideo();
    boolean isAppOpen();
    boolean isNative();
    boolean isMREC();
    boolean getHeaderBidding();
}
