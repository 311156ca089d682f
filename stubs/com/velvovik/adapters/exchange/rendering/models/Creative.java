// Stand-in for com.velvovik.adapters.exchange.rendering.models.Creative (CAS Exchange rendering SDK, not served by the registries).
// A loaded creative.
package com.velvovik.adapters.exchange.rendering.models;

import android.util.Size;

public interface Creative {
    Size getMediaSize();
}
