/*
 * Owns a database HandlerThread and a lazily built SongRepository, runs submitted lambdas on that
 * thread, and posts each value or exception to a MainThread executor. run and runWithArg compute
 * the argument on the caller's thread before queuing the work. Each task holds ConcurrencyLock,
 * acquired with the readOnly flag, only while its lambda runs. A writable holder first queues a
 * one-time copy of the song database files into the sync folder, so the copy runs before any task
 * posted later.
 */
package ru.garrimex.guitarsongs.core.model.concurrency

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.SongsDbFinder
import ru.garrimex.io.FileResolver
import ru.garrimex.io.FileSystem
import ru.garrimex.io.FileUtils

class DbThreadHolder(
	private val gsContext: DeviceEnvironment,
	private val assetsLoader: FileResolver,
	private val appPreferences: AppSettings,
	analytics: AnalyticsLogger,
	private val readOnly: Boolean
) {
	private val logger = analytics.getLogger()

	/**
	 * Built on the first task, which means on the database thread; lazy initialisation is
	 * synchronized by default.
	 */
	private val dao by lazy { createDao(analytics) }
	private val dbThread by lazy { createDbThread() }

	private val ioThread by lazy { createIoThread() }

	init {
		analytics.logMessage("Init thread")
		// A read-only holder does not create its thread until the first run or runWithArg call.
		if (!readOnly) {
			dbThread.post { initDatabase() }
		}
	}

	private fun createDao(analytics: AnalyticsLogger): SongRepository {
		analytics.logMessage("Init dao for thread, readOnly = $readOnly")
		val dao = SongRepository(gsContext, assetsLoader, appPreferences, analytics)
		if (!readOnly) {
			// If flushing throws an ErrorCodeException, the database is closed but the DAO is
			// still returned, with the error stored in openError.
			try {
				dao.flushAnalytics()
			} catch (e: ErrorCodeException) {
				dao.closeDb()
				dao.openError = e
			}
		}
		return dao
	}

	private fun createIoThread(): MainThread {
		return MainThread()
	}

	private fun createDbThread(): NamedHandlerThread {
		return NamedHandlerThread("DbThread($readOnly)")
	}

	// Copies the song databases from the old folder to the sync folder once
	private fun initDatabase() {
		val dbModuleVersion = appPreferences.dbModuleVersion
		// A stored version of 1 means the copy already ran. A value below 1 triggers the copy, and
		// any value other than 1 is set to 1 at the end.
		if (dbModuleVersion == 1) {
			return
		}

		if (dbModuleVersion < 1) {
			// An empty stored path falls back to the load task's path.
			val oldDbPath = appPreferences.databasePathDeprecated.ifEmpty { gsContext.loadTask.path }
			val newDbPath = gsContext.syncTask.path

			logger.error("cdp:: newDbPath = ${newDbPath}")
			val folder = FileSystem(oldDbPath)
			if (!folder.exists()) {
				logger.error("cdp:: folder not exist")
			} else if (oldDbPath != newDbPath) {
				logger.error("cdp:: $oldDbPath -> $newDbPath")
				var files = SongsDbFinder.findSongsDbFiles(gsContext.loadTask)

				// If the load task folder has no song databases, the old path itself is searched.
				if (files.isEmpty()) {
					files = SongsDbFinder.findSongsDbFiles(FileSystem(oldDbPath))
				}

				for (file in files) {
					val newDbFile = FileSystem(newDbPath).resolveChild(file.name)!!
					FileUtils.copy(file, newDbFile)
				}
			}
		}

		appPreferences.dbModuleVersion = 1
	}

	private fun dispatchResult(
		runnable: (arg: Any?, dao: SongRepository) -> Any?,
		arg: Any?,
		result: (Any?, Exception?) -> Unit
	) {
		val lock = ConcurrencyLock.instance
		// The release sits in finally, so the lock is freed when the lambda returns, when it
		// throws an Exception that is posted as an error, and when it throws anything else.
		lock.acquire(readOnly)
		try {
			try {
				val value = runnable(arg, dao)
				ioThread.post { deliverResult(result, value) }
			} catch (e: Exception) {
				ioThread.post { deliverError(result, e) }
			}
		} finally {
			lock.release(readOnly)
		}
	}

	private fun deliverResult(result: (Any?, Exception?) -> Unit, value: Any?) {
		result(value, null)
	}

	private fun deliverError(result: (Any?, Exception?) -> Unit, e: Exception) {
		result(null, e)
	}

	private fun dispatchWithArgs(
		callable: (arg: Any?, dao: SongRepository, secondaryArg: Int, prev: Any?) -> Any?,
		arg: Any?,
		secondaryArg: Int,
		prevResult: Any?,
		result: (Any?, Exception?) -> Unit
	) {
		val lock = ConcurrencyLock.instance
		lock.acquire(readOnly)
		try {
			try {
				val value = callable(arg, dao, secondaryArg, prevResult)
				ioThread.post { deliverResultArgs(result, value) }
			} catch (e: Exception) {
				ioThread.post { deliverErrorArgs(result, e) }
			}
		} finally {
			lock.release(readOnly)
		}
	}

	private fun deliverResultArgs(result: (Any?, Exception?) -> Unit, value: Any?) {
		result(value, null)
	}

	private fun deliverErrorArgs(result: (Any?, Exception?) -> Unit, e: Exception) {
		result(null, e)
	}

	private data class Args2(
		val prevResult: Any?,
		val callable: (arg: Any?, dao: SongRepository, secondaryArg: Int, prev: Any?) -> Any?
	)

	fun run(
		argProducer: () -> Any?,
		runnable: (arg: Any?, dao: SongRepository) -> Any?,
		result: (Any?, Exception?) -> Unit
	) {
		val arg = argProducer()
		dbThread.post { dispatchResult(runnable, arg, result) }
	}

	fun runWithArg(
		argProducer: () -> Any?,
		secondaryArg: Int,
		prevResult: Any?,
		callable: (arg: Any?, dao: SongRepository, secondaryArg: Int, prev: Any?) -> Any?,
		result: (Any?, Exception?) -> Unit
	) {
		val arg = argProducer()
		val callableArgs = Args2(prevResult, callable)
		dbThread.post { dispatchWithArgs(callable, arg, secondaryArg, prevResult, result) }
	}
}
