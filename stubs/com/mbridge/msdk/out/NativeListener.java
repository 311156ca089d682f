// Stand-in for com.mbridge.msdk.out.NativeListener (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.out;

public class NativeListener {
    /** Load callbacks of the native handlers; the stand-in handlers never load, so it declares none. */
    public interface NativeAdListener {}
}
