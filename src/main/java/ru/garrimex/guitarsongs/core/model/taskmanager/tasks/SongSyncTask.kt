package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.SongRepository

/**
 * Base of the tasks that work on the song database through dao. The exchange with the song
 * server, which DefaultTask runs as the refresh task, comes with the server work.
 */
abstract class SongSyncTask(
    scope: Scope,
    dao: SongRepository,
    notifyProgress: Boolean
) : BaseLangTask(scope, dao, notifyProgress)
