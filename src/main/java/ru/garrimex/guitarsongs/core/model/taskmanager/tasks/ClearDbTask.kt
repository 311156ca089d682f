/*
 * Wipes all stored data, clears the selected languages and marks the full-text table stale, then
 * returns 65535, the value of E_OK, or 131 after logging any exception.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.model.SongRepository

class ClearDbTask(scope: Scope, dao: SongRepository) : DaoTask(scope, dao) {

    override fun call(): IntentBundle {

        publishProgress(utils.clearDataProgressText())

        val err = try {

            dao.clearAllData()

            // Skipped when clearAllData throws, so settings change only after a successful wipe.
            repository.setSelectedLanguages(emptyList())
            repository.isFtsTableStale = true

            65535
        } catch (e: Exception) {
            analytics.logException("ClearDbTask", e)
            131
        }

        return buildResult(err)
    }
}
