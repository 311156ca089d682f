// Stand-in for com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType (IronSource SDK, not served by the registries).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_NO_FILL
}
