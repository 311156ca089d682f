package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.SongRepository.DataKind

/**
 * Базовая задача серверной синхронизации данных вида [DataKind.SystemSongs].
 */
abstract class SystemSongsTask(
    scope: Scope,
    protected val dao: SongRepository,
    noServerIsFine: Boolean
) : ServerTask(scope, noServerIsFine) {

    /** Загрузка [DataKind.SystemSongs] с учётом локально известных величин БД. */
    protected fun processSystemSongs(appVersion: Int): Int =
        performSync(appVersion, dao.getSyncTime(DataKind.SystemSongs), handedDb())

    /**
     * The database, which holds the ratings, comments and links and the user's songs, goes to the
     * server only when the sync choices include them.
     */
    private fun handedDb(): ByteArray? =
        if (repository.shouldSyncSeds || repository.shouldSyncMsds) dao.getDbBytes() else null
}
