/*
 * Koin-aware source for the author list: it provides an Observable and a title, and holds the
 * current author as a VersionInfo that can be read and replaced.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.interactors;

import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.guitarsongs.core.model.VersionInfo;
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware;

public interface AuthorListInteractor extends KoinAware {
    Observable getObservable();

    VersionInfo getAuthor();

    String getTitle();

    void setAuthor(VersionInfo author);
}
