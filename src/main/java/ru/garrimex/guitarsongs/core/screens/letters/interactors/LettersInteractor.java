/*
 * Koin-aware source giving the letters screen an untyped Observable of letters and a title.
 */
package ru.garrimex.guitarsongs.core.screens.letters.interactors;

import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware;

public interface LettersInteractor extends KoinAware {
    Observable observeLetters();
    String getTitle();
}
