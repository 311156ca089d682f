/*
 * Queues lambdas on a Handler, so they run in posting order on its looper thread.
 */
package ru.garrimex.guitarsongs.core.model.concurrency

import android.os.Handler

abstract class HandlerExecutor(name: String, private val handler: Handler) {
	fun post(runnable: () -> Unit) {
		handler.post { runnable.runRunnable() }
	}

	private fun (() -> Unit).runRunnable() {
		this()
	}
}
