package ru.garrimex.guitarsongs.core.screens.main.presenters

import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.screens.base.BaseView

/**
 * adType takes no unit, so one type is reported for the whole view.
 */
interface MainAdsView : BaseView {
    fun showAd(adUnit: AdUnit?)
    fun isAdReady(): Boolean
    fun hideAd(adUnit: AdUnit)
    val adType: AdType
}
