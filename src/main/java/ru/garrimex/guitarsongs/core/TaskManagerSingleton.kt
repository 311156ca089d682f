/*
 * Builds a TaskManager from four dependencies resolved in the scope p1; Koin throws if any of them
 * has no definition.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.taskmanager.TaskManager

class TaskManagerSingleton : (Scope, ParametersHolder) -> TaskManager {

    override fun invoke(p1: Scope, p2: ParametersHolder): TaskManager {
        return TaskManager(p1.get(), p1.get(), p1.get(), p1.get())
    }
}
