/*
 * Runs lambdas on a thread named NonDbThread and posts each outcome to a MainThread executor, as
 * (value, null) or as (null, error). NonDbThread starts on the first runOnNonDb call, and the
 * executor is created on the first delivery.
 */
package ru.garrimex.guitarsongs.core.model.concurrency

class NonDbExecutor {
	private val nonDbThread: HandlerExecutor by lazy { createNonDbThread() }
	private val workerExecutor by lazy { createWorkerExecutor() }

	private fun createWorkerExecutor(): MainThread {
		return MainThread()
	}

	private fun createNonDbThread(): NamedHandlerThread {
		return NamedHandlerThread("NonDbThread")
	}

	/**
	 * Only Exception is caught here; any other throwable escapes on NonDbThread.
	 */
	private fun runAndPost(runnable: () -> Any?, result: (Any?, Exception?) -> Unit) {
		try {
			val value = runnable()
			workerExecutor.post { deliverResult(result, value) }
		} catch (e: Exception) {
			workerExecutor.post { deliverError(result, e) }
		}
	}

	private fun deliverResult(result: (Any?, Exception?) -> Unit, value: Any?) {
		result(value, null)
	}

	private fun deliverError(result: (Any?, Exception?) -> Unit, e: Exception) {
		result(null, e)
	}

	fun runOnNonDb(runnable: () -> Any?, result: (Any?, Exception?) -> Unit) {
		nonDbThread.post { runAndPost(runnable, result) }
	}
}
