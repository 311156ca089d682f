package ru.garrimex.guitarsongs.core.screens.main.presenters;

import ru.garrimex.guitarsongs.core.ads.AdType;
import ru.garrimex.guitarsongs.core.ads.AdUnit;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

/**
 * getAdType takes no unit, so one type is reported for the whole view.
 */
public interface MainAdsView extends BaseView {
    void showAd(AdUnit adUnit);
    boolean isAdReady();
    void hideAd(AdUnit adUnit);
    AdType getAdType();
}
