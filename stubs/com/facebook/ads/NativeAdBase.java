// Stand-in for com.facebook.ads.NativeAdBase (Audience Network SDK, not served by the registries).
// Every load ends in "no fill" on the main thread, so the assets stay empty.
package com.facebook.ads;

import android.graphics.drawable.Drawable;

/**
 * Every asset getter returns null here, and the bid, media-cache and icon options are ignored; the
 * SDK fills the assets after a load and applies those options.
 */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { NONE, ALL }

    public static class Image {
        public String getUrl() { return null; }
    }

    NativeAdBase() {}

    @Override public boolean isAdInvalidated() { return false; }

    @Override public void destroy() {}

    public NativeLoadAdConfigBuilder buildLoadAdConfig() { return new NativeLoadAdConfigBuilder(); }

    public void loadAd(NativeLoadAdConfig config) { NoFill.post(this, config.listener); }

    public String getAdHeadline() { return null; }

    public String getAdvertiserName() { return null; }

    public String getAdUntrimmedBodyText() { return null; }

    public String getAdCallToAction() { return null; }

    public Image getAdCoverImage() { return null; }

    public Image getAdIcon() { return null; }

    public Drawable getPreloadedIconViewDrawable() { return null; }

    public void unregisterView() {}

    public static class NativeLoadAdConfig {
        NativeAdListener listener;
    }

    public class NativeLoadAdConfigBuilder {
        private final NativeLoadAdConfig config = new NativeLoadAdConfig();

        public NativeLoadAdConfigBuilder withAdListener(NativeAdListener listener) {
            config.listener = listener;
            return this;
        }

        public NativeLoadAdConfigBuilder withBid(String bid) { return this; }

        public NativeLoadAdConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) { return this; }

        public NativeLoadAdConfigBuilder withPreloadedIconView(int width, int height) { return this; }

        public NativeLoadAdConfig build() { return config; }
    }
}
