/*
 * Tests how AbstractSingle chains work through mapSingle, flatMapSingle, subscribe and dispose.
 * ExecutorSingle runs its work on a NonDbExecutor and passes the outcome to notifySuccess or
 * notifyError. Results are delivered on the main thread, so each test drives the Robolectric main
 * looper through idleMainUntil until its callback has run. The three cases are a success passing
 * through map and flatMap, a failure that skips the map, and a chain disposed between its two
 * steps.
 */
package ru.garrimex.concurrency

import android.app.Application
import org.robolectric.annotation.Config
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.garrimex.concurrency.single.AbstractSingle
import ru.garrimex.guitarsongs.core.model.concurrency.NonDbExecutor

@RunWith(RobolectricTestRunner::class)
// A plain Application: the app's own one starts Koin, which these tests set up themselves.
@Config(application = Application::class)
class SingleChainTest {

    /** Runs work on the NonDbExecutor; its result comes back through the main-thread executor. */
    @Suppress("UNCHECKED_CAST")
    private class ExecutorSingle<T>(executor: NonDbExecutor, work: () -> T) : AbstractSingle<T>() {
        /**
         * The work starts at construction, before any subscriber is attached, so AbstractSingle
         * must keep or pass on a result that arrives early.
         */
        init {
            executor.runOnNonDb(work) { result, error ->
                if (error != null) notifyError(error) else notifySuccess(result as T)
            }
        }
    }

    private val executor = NonDbExecutor()

    /**
     * Polls for up to 5 s, idling the main looper each round so posted callbacks run. On timeout
     * it returns quietly and lets the assertions report.
     */
    private fun idleMainUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun mappedAndFlatMappedResultArrivesOnMainThread() {
        var result: Int? = null
        var thread: Thread? = null
        var error: Exception? = null
        // Traced: 20 + 1 = 21, then mapped to "v21", whose length 3 times 10 gives 30.
        ExecutorSingle(executor) { 20 + 1 }
            .mapSingle { "v$it" }
            .flatMapSingle { s -> ExecutorSingle(executor) { s.length * 10 } }
            .subscribeWithError({ result = it; thread = Thread.currentThread() }, { error = it })

        idleMainUntil { result != null || error != null }

        assertNull(error)
        assertEquals(30, result)
        assertSame(Looper.getMainLooper().thread, thread)
    }

    @Test
    fun workFailureReachesErrorHandlerAndSkipsMapping() {
        var error: Exception? = null
        var mapped = false
        // The work throws, so the error goes straight to the error handler and the map lambda
        // never runs.
        ExecutorSingle<Int>(executor) { throw IllegalStateException("boom") }
            .mapSingle { mapped = true; it * 2 }
            .subscribeWithError({ }, { error = it })

        idleMainUntil { error != null }

        assertEquals("boom", error?.message)
        assertEquals(false, mapped)
    }

    @Test
    fun disposingTheChainAfterItsFirstStepStopsTheSecond() {
        val release = java.util.concurrent.CountDownLatch(1)
        var secondStarted = false
        var result: Int? = null
        // The second single blocks on the latch, so it is still pending when the chain is
        // disposed.
        val subscription = ExecutorSingle(executor) { 1 }
            .flatMapSingle { ExecutorSingle(executor) { release.await(); it + 1 }.also { secondStarted = true } }
            .subscribe { result = it }

        // secondStarted becomes true only once the first step has delivered 1 and flatMap has
        // built the second single.
        idleMainUntil { secondStarted }
        subscription.dispose()
        // The latch is released only after dispose, so any answer from the second single comes
        // after disposal.
        release.countDown()
        // Gives the second single the time to answer; disposed, it must not.
        idleMainUntil { result != null }

        assertTrue(secondStarted)
        // After the full 5 s wait there is still no result, so disposal stopped delivery from the
        // inner single.
        assertNull(result)
    }
}
