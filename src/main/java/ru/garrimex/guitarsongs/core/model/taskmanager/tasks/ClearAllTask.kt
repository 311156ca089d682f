/*
 * Deletes all stored songs through the repository after publishing the clearing progress text, and
 * returns an E_OK result once clearSongs returns.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.model.SongRepository

class ClearAllTask(scope: Scope,
                   dao:SongRepository
):
    SongSyncTask(scope, dao, false){
    override fun call(): IntentBundle {
        publishProgress(utils.clearingText())
        var errCode=E_OK
        dao.clearSongs()
        return buildResult(errCode)
    }
}
