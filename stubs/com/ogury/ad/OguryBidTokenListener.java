// Stand-in for com.ogury.ad.OguryBidTokenListener (Ogury SDK, not served by the registries).
package com.ogury.ad;

import com.ogury.core.OguryError;

public interface OguryBidTokenListener {
    void onBidTokenGenerated(String bidToken);
    void onBidTokenGenerationFailed(OguryError error);
}
