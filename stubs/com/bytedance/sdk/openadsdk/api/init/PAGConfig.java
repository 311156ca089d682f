// Stand-in for com.bytedance.sdk.openadsdk.api.init.PAGConfig (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGConfig {
    private PAGConfig() {}

    public static void setUserData(String userData) {}

    public static class Builder {
        public Builder appId(String appId) { return this; }

        public PAGConfig build() { return new PAGConfig(); }
    }
}
