// Stand-in for com.yandex.mobile.ads.common.InitializationListener (Yandex Mobile Ads SDK, not
// served by the registries): the callback MobileAds.initialize reports completion to.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
