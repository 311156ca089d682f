// Stand-in for com.mbridge.msdk.out.OnImageLoadListener (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;

public interface OnImageLoadListener {
    void loadSuccess(Drawable drawable, int viewId);

    void loadError(String message);
}
