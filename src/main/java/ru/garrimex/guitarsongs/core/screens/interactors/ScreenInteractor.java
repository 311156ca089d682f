/*
 * Koin-aware source that exposes screen items as an untyped Observable stream.
 */
package ru.garrimex.guitarsongs.core.screens.interactors;

import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware;

public interface ScreenInteractor extends KoinAware {
    Observable observeItems();
}
