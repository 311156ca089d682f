// Stand-in for com.facebook.ads.Ad (Audience Network SDK, not served by the registries).
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();
    void destroy();
}
