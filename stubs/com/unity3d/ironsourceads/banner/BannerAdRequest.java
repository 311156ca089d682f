// Stand-in for com.unity3d.ironsourceads.banner.BannerAdRequest (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.banner;

import android.content.Context;
import com.unity3d.ironsourceads.AdSize;

public class BannerAdRequest {
    private final Context context;
    private final String instanceId;
    private final String adm;
    private final AdSize size;

    private BannerAdRequest(Context context, String instanceId, String adm, AdSize size) {
        this.context = context;
        this.instanceId = instanceId;
        this.adm = adm;
        this.size = size;
    }

    public static class Builder {
        private final Context context;
        private final String instanceId;
        private final String adm;
        private final AdSize size;

        public Builder(Context context, String instanceId, String adm, AdSize size) {
            this.context = context;
            this.instanceId = instanceId;
            this.adm = adm;
            this.size = size;
        }

        public BannerAdRequest build() { return new BannerAdRequest(context, instanceId, adm, size); }
    }
}
