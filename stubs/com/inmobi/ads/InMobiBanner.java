// Stand-in for com.inmobi.ads.InMobiBanner (InMobi SDK, not served by the registries).
// An empty view: no ad is ever loaded into it.
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class InMobiBanner extends RelativeLayout {
    public InMobiBanner(Context context, long placementId) { super(context); }
}
