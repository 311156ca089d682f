/*
 * Main author list. Its title comes from the Localizer resolved in the Koin scope at construction,
 * and it uses the Main type.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.SongsModel.AuthorListType
import ru.garrimex.guitarsongs.core.utils.Localizer

class MainAuthorInteractor(scope: Scope) : AuthorSourceInteractor(
    scope = scope,
    title = scope.get<Localizer>().menuSongs(),
    type = AuthorListType.Main,
)
