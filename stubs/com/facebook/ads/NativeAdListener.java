// Stand-in for com.facebook.ads.NativeAdListener (Audience Network SDK, not served by the registries).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
