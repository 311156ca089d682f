package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.SongRepository

/**
 * Абстрактная задача, владеющая DAO приложения.
 */
abstract class DaoTask(
    scope: Scope,
    protected val dao: SongRepository
) : BaseTask(scope, false)
