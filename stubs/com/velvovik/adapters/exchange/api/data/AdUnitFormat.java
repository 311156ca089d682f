// Stand-in for com.velvovik.adapters.exchange.api.data.AdUnitFormat (CAS Exchange rendering SDK, not served by the registries).
package com.velvovik.adapters.exchange.api.data;

public enum AdUnitFormat { BANNER, INTERSTITIAL, VAST }
