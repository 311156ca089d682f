// Stand-in for com.mbridge.msdk.out.BaseExtraInterfaceForHandler (Mintegral SDK, not served by the registries).
package com.mbridge.msdk.out;

import org.json.JSONObject;

public interface BaseExtraInterfaceForHandler {
    void setExtraInfo(JSONObject extraInfo);
}
