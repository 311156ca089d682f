// Stand-in for com.google.android.gms.ads.ResponseInfo (Google Mobile Ads SDK, not served by the registries).
// Information about a loaded ad's response; never produced here.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {}
}
