/*
 * Adds no behaviour of its own: a SongSyncTask that passes stackScroll through and implements
 * RefreshTask.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.SongRepository

class DefaultTask(
    scope: Scope,
    dao: SongRepository,
    stackScroll: Boolean
): SongSyncTask(scope, dao, stackScroll), RefreshTask
