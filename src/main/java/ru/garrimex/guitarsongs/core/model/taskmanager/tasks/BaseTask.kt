/*
 * Base for tasks that take their collaborators from a Koin scope: environment, localizer,
 * analytics logger, settings and a shared TaskListener. Progress and cancellation both go through
 * that listener, and subclasses turn their result codes into bundles with buildResult.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setResult
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.taskmanager.TaskListener
import ru.garrimex.guitarsongs.core.utils.Localizer

abstract class BaseTask(scope: Scope, private val notifyProgress: Boolean) : Task2 {

    override val scope: Scope = scope
    protected val appConfig = scope.get<DeviceEnvironment>()
    protected val utils: Localizer = appConfig.localizer
    protected val analytics = scope.get<AnalyticsLogger>()
    protected val logger: Logger = analytics.getLogger()
    /**
     * Resolved lazily on first use, unlike the other fields, which are fetched at construction.
     */
    protected val repository by scope.inject<AppSettings>()
    protected val progressHandler = scope.get<TaskListener>()

    /**
     * This runs after the properties above are set, so progressHandler exists when the first
     * update is sent during construction.
     */
    init {
        if (notifyProgress)
            publishProgress("X")
    }

    open fun buildResult(resultCode: Int): IntentBundle {
        val bundle = IntentBundle()
        bundle.setResult(resultCode)
        return bundle
    }

    fun cancel() {
        progressHandler.cancel()
    }

    /**
     * Reads the same listener that cancel() signals, so a subclass polls this to stop early.
     */
    protected fun isTaskCancelled(): Boolean {
        return progressHandler.isCancelled()
    }

    fun isNotifyProgress() = notifyProgress

    /**
     * Every update goes to publishProgress along with notifyProgress, so the listener decides
     * whether to show it.
     */
    fun publishProgress(text: String, maxProgress: Int = 0, isProgress: Boolean = false) {
        progressHandler.publishProgress(notifyProgress, text, maxProgress, isProgress)
    }

    companion object {
        /** The result code of a task that succeeded. */
        const val E_OK = 0xFFFF
    }
}
