// Stand-in for com.chartboost.sdk.callbacks.BannerCallback (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.callbacks;

public interface BannerCallback extends AdCallback {}
