// Stand-in for com.velvovik.adapters.exchange.api.rendering.VideoView (CAS Exchange rendering SDK, not served by the registries).
// Plays no video: every VAST load fails with "No bids" on the main thread.
package com.velvovik.adapters.exchange.api.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.velvovik.adapters.exchange.api.exceptions.AdException;
import com.velvovik.adapters.exchange.configuration.AdConfiguration;
import com.velvovik.adapters.exchange.rendering.views.AdViewManager;
import com.velvovik.adapters.exchange.rendering.views.video.VideoViewListener;

public class VideoView extends FrameLayout {
    private final AdViewManager adViewManager = new AdViewManager();
    private VideoViewListener listener;

    public VideoView(Context context, AdConfiguration configuration) {
        super(context);
    }

    public void setVideoViewListener(VideoViewListener listener) { this.listener = listener; }

    public void setOnClickVideoListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setAutoPlay(boolean autoPlay) {}

    /**
     * The configuration and VAST tag are ignored. If destroyView clears the listener before the
     * posted task runs, no failure is reported.
     */
    public void loadVast(AdConfiguration configuration, String vastTag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onVideoFailed(this, AdException.noBids());
        });
    }

    public AdViewManager getAdViewManager() { return adViewManager; }

    public void attach() {}

    public void play() {}

    public void destroyView() {
        listener = null;
    }
}
