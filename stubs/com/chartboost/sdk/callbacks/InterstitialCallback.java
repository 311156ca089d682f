// Stand-in for com.chartboost.sdk.callbacks.InterstitialCallback (Chartboost SDK, not served by the registries).
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends DismissibleAdCallback {}
