/*
 * Loads the language list asynchronously; the flag decides whether fundamental languages are
 * included.
 */
package ru.garrimex.guitarsongs.core.screens.langlist;

import java.util.List;

import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.entities.GsLanguage;

public interface LanguageListInteractor {
    Single<List<GsLanguage>> loadLanguages(boolean includeFundamental);
}
