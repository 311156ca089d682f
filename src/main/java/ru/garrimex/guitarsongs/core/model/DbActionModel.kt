/*
 * Posts a typed background task to the songs database thread, with an optional block that fills
 * its IntentBundle. On that thread the type is logged, the shared running flag is cleared, and
 * TaskManager runs the task with the DAO and the bundle.
 */
package ru.garrimex.guitarsongs.core.model

import ru.garrimex.guitarsongs.core.analytics.AnalyticsTrackerImpl
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.enums.BackgroundTask
import ru.garrimex.guitarsongs.core.model.concurrency.StateFlags
import ru.garrimex.guitarsongs.core.model.taskmanager.TaskManager

class DbActionModel(
	private val analytics: AnalyticsTrackerImpl,
	private val sharedData: StateFlags,
	private val taskManager: TaskManager,
	dbInteractor: SongsModel
) {
	private val dbThread = dbInteractor.getDefaultThread()

	fun setLoading()  {
		sharedData.setRunning(true)
	}

	fun isLoading(): Boolean {
		return sharedData.cancelled
	}

	fun execute(
		type: BackgroundTask,
		block: (IntentBundle.() -> Unit)? = null
	) {
		runOnDb(type, block)
	}

	private fun runOnDb(type: BackgroundTask, block: (IntentBundle.() -> Unit)?) {
		// The block runs here on the caller's thread, and only the finished bundle travels to the
		// database thread.
		val intentBundle = IntentBundle().apply {
			block?.invoke(this)
		}

		dbThread.run({ null }, { _, dao ->
			analytics.logMessage("Handle $type")
			sharedData.setRunning(false)
			taskManager.runTask(dao, type, intentBundle)
		}, { _, exception -> if (exception != null) throw exception })
	}
}
