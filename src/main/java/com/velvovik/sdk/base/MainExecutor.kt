package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Runs the mediation's work: UI work on the main looper, everything else in order on one
 * background thread.
 */
object MainExecutor {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var workerThread: Thread? = null
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "CAS.AI").also { workerThread = it }
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Posts to the main thread, also when already on it. */
    @JvmStatic
    fun post(task: Runnable) {
        mainHandler.post(task)
    }

    /** Runs at once on the main thread, or posts there from another thread. */
    @JvmStatic
    fun runOnMain(task: Runnable) {
        if (isMainThread()) task.run() else mainHandler.post(task)
    }

    @JvmStatic
    fun runInBackground(task: Runnable) {
        worker.execute(task)
    }

    /** Queues the task on the background thread, never running it inside the caller. */
    @JvmStatic
    fun execute(task: Runnable) {
        worker.execute(task)
    }

    /** Sends an event or another task to the background thread. */
    @JvmStatic
    fun submit(task: Runnable) {
        worker.execute(task)
    }

    /**
     * Posts to the main thread after delayMs. Timeout and refresh tasks get the handler, so they
     * can remove themselves.
     */
    @JvmStatic
    fun postDelayed(delayMs: Int, task: Runnable): TaskHandle {
        if (task is TimeoutTask) task.setTimeoutHandler(mainHandler)
        if (task is RefreshableAd) task.setHandler(mainHandler)
        mainHandler.postDelayed(task, delayMs.toLong().coerceAtLeast(0L))
        return object : TaskHandle {
            override fun cancel() {
                mainHandler.removeCallbacks(task)
            }
        }
    }

    /**
     * Runs the block on the background thread and waits at most limitMs for its result; on that
     * thread itself it runs directly.
     */
    @JvmStatic
    fun awaitResult(limitMs: Int, block: () -> Any?): Any? {
        if (Thread.currentThread() === workerThread) return block()
        val future = FutureTask(Callable { block() })
        worker.execute(future)
        return future.get(limitMs.toLong(), TimeUnit.MILLISECONDS)
    }
}
