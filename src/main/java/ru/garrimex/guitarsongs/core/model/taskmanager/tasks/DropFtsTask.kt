/*
 * Resets the database through the repository after publishing the deleting progress text and
 * returns E_OK; an exception from resetDatabase propagates out of call.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.model.SongRepository

class DropFtsTask(
    scope: Scope,
    dao:SongRepository
): SongSyncTask(scope, dao, false) {
    override fun call(): IntentBundle {
        publishProgress(utils.deletingText())
        dao.resetDatabase()
        return buildResult(E_OK)
    }
}
