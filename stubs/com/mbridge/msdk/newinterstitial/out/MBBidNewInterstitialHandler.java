// Stand-in for com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler (Mintegral SDK, not served by the registries).
// Every load ends in "no ads available" on the main thread; nothing is ever ready to show.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.BaseExtraInterfaceForHandler;
import com.mbridge.msdk.out.MBridgeIds;
import org.json.JSONObject;

public class MBBidNewInterstitialHandler implements BaseExtraInterfaceForHandler {
    private final MBridgeIds ids;
    private NewInterstitialListener listener;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) { this.listener = listener; }

    public void playVideoMute(int mute) {}

    @Override
    public void setExtraInfo(JSONObject extraInfo) {}

    public void loadFromBid(String bidToken) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onResourceLoadFail(ids, "no ads available");
        });
    }

    public boolean isBidReady() { return false; }

    public void showFromBid() {}

    public String getCreativeIdWithUnitId() { return null; }
}
