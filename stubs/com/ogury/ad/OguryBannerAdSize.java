// Stand-in for com.ogury.ad.OguryBannerAdSize (Ogury SDK, not served by the registries).
package com.ogury.ad;

public enum OguryBannerAdSize { SMALL_BANNER_320x50, MREC_300x250 }
