/*
 * Saves one song's favorite flag by wrapping its guid in a one-element list for the repository's
 * bulk setter and returning the resulting Completable.
 */
package ru.garrimex.guitarsongs.core.screens.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class FavoriteInteractorImpl(scope: Scope) : BaseInteractor(scope), ScreenItemUpdater {

    override fun saveItem(songGuid: Guid, isFavorite: Boolean): Completable {
        return repository.setSongsFavorite(listOf(songGuid), isFavorite)
    }
}
