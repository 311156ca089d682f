/*
 * Wipes every local table after publishing a progress message, then returns code 0xFFFF, the value
 * these tasks use for no error.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.model.SongRepository

class ClearDataTask(scope: Scope, dao: SongRepository) : DaoTask(scope, dao) {

    override fun call(): IntentBundle {
        publishProgress(utils.getClearDataMessage())
        dao.clearAllTables()
        return buildResult(0xFFFF)
    }
}
