// Stand-in for com.vungle.ads.InitializationListener (Vungle SDK, not served by the registries).
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();
}
