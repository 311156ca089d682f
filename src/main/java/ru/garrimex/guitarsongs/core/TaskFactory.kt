package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.GetNewsTask

class TaskFactory : (Scope, ParametersHolder) -> GetNewsTask {

    override fun invoke(p1: Scope, p2: ParametersHolder): GetNewsTask {
        // Builds a new task on each call, in the scope it is asked from.
        return GetNewsTask(p1)
    }
}
