// Stand-in for com.mbridge.msdk.widget.MBAdChoice (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;
import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends ImageView {
    private Campaign campaign;

    public MBAdChoice(Context context) { super(context); }

    public void setCampaign(Campaign campaign) { this.campaign = campaign; }
}
