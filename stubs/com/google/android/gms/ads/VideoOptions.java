// Stand-in for com.google.android.gms.ads.VideoOptions (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {}

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) { return this; }

        public VideoOptions build() { return new VideoOptions(); }
    }
}
