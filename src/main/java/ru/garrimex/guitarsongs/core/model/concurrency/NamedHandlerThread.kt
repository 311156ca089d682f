/*
 * Each instance starts its own named HandlerThread and posts work to its looper.
 */
package ru.garrimex.guitarsongs.core.model.concurrency

import android.os.Handler
import android.os.HandlerThread

class NamedHandlerThread(name: String): HandlerExecutor(name, HandlerThread(name).run {
	start()
	Handler(looper)
})
