// Stand-in for com.velvovik.adapters.exchange.rendering.views.video.VideoViewListener (CAS Exchange rendering SDK, not served by the registries).
// Events of a video view; each does nothing unless overridden.
package com.velvovik.adapters.exchange.rendering.views.video;

import com.velvovik.adapters.exchange.api.exceptions.AdException;
import com.velvovik.adapters.exchange.api.rendering.VideoView;
import com.velvovik.adapters.exchange.rendering.models.AdDetails;

public class VideoViewListener {
    public void onVideoReady(VideoView view, AdDetails adDetails) {}

    public void onVideoFailed(VideoView view, AdException error) {}
}
