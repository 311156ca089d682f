package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.model.SongRepository

/**
 * Fills the full-text table songs_fts anew from the songs; an exception goes to the caller.
 */
class RebuildFtsTask(
    scope: Scope,
    dao: SongRepository
) : SongSyncTask(scope, dao, false) {
    override fun call(): IntentBundle {
        dao.createSearchIndex()
        return buildResult(E_OK)
    }
}
