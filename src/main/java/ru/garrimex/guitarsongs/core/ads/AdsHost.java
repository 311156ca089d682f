/*
 * An ads host is both a NamedItem and a BaseView, and it also reports whether ads are enabled.
 */
package ru.garrimex.guitarsongs.core.ads;

import ru.garrimex.guitarsongs.core.NamedItem;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface AdsHost extends NamedItem, BaseView {
    boolean isAdsEnabled();
}
