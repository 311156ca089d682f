// Stand-in for com.ogury.ad.OguryBidTokenProvider (Ogury SDK, not served by the registries).
// No token is ever generated: every request fails as the SDK does when it cannot bid.
package com.ogury.ad;

import android.content.Context;
import com.ogury.core.OguryError;

public final class OguryBidTokenProvider {
    private OguryBidTokenProvider() {}

    public static void getBidToken(Context context, OguryBidTokenListener listener) {
        NoFill.post(() -> listener.onBidTokenGenerationFailed(new OguryError(4000, "no bid")));
    }
}
