// Stand-in for com.mbridge.msdk.out.MBridgeSDKFactory (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

public final class MBridgeSDKFactory {
    private static final MBridgeSDK sdk = new MBridgeSDK();

    private MBridgeSDKFactory() {}

    public static MBridgeSDK getMBridgeSDK() { return sdk; }
}
