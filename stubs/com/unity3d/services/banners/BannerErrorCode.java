// Stand-in for com.unity3d.services.banners.BannerErrorCode (Unity Ads SDK, not served by the registries).
package com.unity3d.services.banners;

public enum BannerErrorCode { NO_FILL }
