// Stand-in for com.hyprmx.android.sdk.core.HyprMXIf (HyprMX SDK, not served by the registries).
package com.hyprmx.android.sdk.core;

public interface HyprMXIf {
    interface HyprMXInitializationListener {
        void initializationComplete();
    }
}
