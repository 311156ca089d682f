// Part of the Huawei HMS Core IAP stand-in (com.huawei.hms:iap is not served by the registries); not an SDK class.
package com.huawei.hms.api;

/**
 * The device the stand-in answers for: without HMS Core (the default), or with HMS Core and no
 * Huawei ID signed in, which a test sets with {@code setHmsCore(true)} and resets afterwards.
 */
public final class HmsDevice {
    private static volatile boolean hmsCore;

    private HmsDevice() {}

    public static void setHmsCore(boolean installed) {
        hmsCore = installed;
    }

    static boolean hasHmsCore() {
        return hmsCore;
    }
}
