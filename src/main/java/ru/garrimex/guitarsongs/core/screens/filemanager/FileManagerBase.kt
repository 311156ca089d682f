package ru.garrimex.guitarsongs.core.screens.filemanager

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextInteractor

/**
 * Base of the file manager's interactors: the scope's dependencies from BaseInteractor, the
 * folder and list members from SongTextInteractor.
 */
abstract class FileManagerBase(scope: Scope) : BaseInteractor(scope), SongTextInteractor
