// Stand-in for com.mbridge.msdk.nativex.view.MBMediaView (Mintegral SDK, not served by the registries).
// An empty view: no media is ever played in it.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.OnMBMediaViewListener;

public class MBMediaView extends FrameLayout {
    private OnMBMediaViewListener listener;
    private Campaign campaign;

    public MBMediaView(Context context) { super(context); }

    public void setVideoSoundOnOff(boolean soundOn) {}

    public void setOnMediaViewListener(OnMBMediaViewListener listener) { this.listener = listener; }

    public void setAllowVideoRefresh(boolean allow) {}

    public void setNativeAd(Campaign campaign) { this.campaign = campaign; }

    public void destory() {
        listener = null;
        campaign = null;
    }
}
