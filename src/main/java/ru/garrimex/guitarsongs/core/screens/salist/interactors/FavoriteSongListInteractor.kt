/*
 * Binds ScrollableSongListInteractor to ListType.Fav, titled with the favorites menu text from the
 * Localizer resolved in the Koin scope.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.SongsModel.ListType
import ru.garrimex.guitarsongs.core.utils.Localizer

class FavoriteSongListInteractor(scope: Scope) : ScrollableSongListInteractor(scope, scope.get<Localizer>().menuFavs(), ListType.Fav)
