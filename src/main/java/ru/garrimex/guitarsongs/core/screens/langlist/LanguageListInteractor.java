package ru.garrimex.guitarsongs.core.screens.langlist;

import ru.garrimex.concurrency.single.Single;

/**
 * The flag is passed straight through. The method returns one Single, not a stream.
 */
public interface LanguageListInteractor {
    Single loadLanguages(boolean includeFundamental);
}
