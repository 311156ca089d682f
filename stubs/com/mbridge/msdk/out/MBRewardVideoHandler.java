// Stand-in for com.mbridge.msdk.out.MBRewardVideoHandler (Mintegral SDK, not served by the registries).
// Every load ends in "no ads available" on the main thread; nothing is ever ready to show.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public class MBRewardVideoHandler implements BaseExtraInterfaceForHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    public void playVideoMute(int mute) {}

    @Override
    public void setExtraInfo(JSONObject extraInfo) {}

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onVideoLoadFail(ids, "no ads available");
        });
    }

    public boolean isReady() { return false; }

    public void show() {}

    public String getCreativeIdWithUnitId() { return null; }
}
