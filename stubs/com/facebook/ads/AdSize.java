// Stand-in for com.facebook.ads.AdSize (Audience Network SDK, not served by the registries).
package com.facebook.ads;

public class AdSize {
    private AdSize() {}
}
