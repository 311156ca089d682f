/*
 * Reloads a single database result each time the reload source fires. Each load emits one value
 * and then completes. Results from an older load are ignored by comparing load numbers.
 */
package ru.garrimex.guitarsongs.core.model.concurrency.observable

import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder

class ReloadingObservable(
    name: String,
    dbThread: DbThreadHolder,
    reloadTrigger: Observable<Any?>,
    private val argProducer: () -> Any?,
    private val callable: (Any?, Any?) -> Any?
) :
    ReloadableObservable(name, dbThread, reloadTrigger) {

    private fun handleResult(attemptAtStart: Int, result: Any?, error: Exception?) {
        // A newer load has started since; drop this result
        if (attemptAtStart != attempt) return

        if (error != null) notifyError(error)
        else {
            emitNext(result)
            notifyComplete()
        }
    }

    override fun trigger() {
        super.trigger()
        running = true
        // Example: `attempt` starts at 1, the first load captures 2, and a reload captures 3. When
        // the first load's result arrives carrying 2, it no longer matches `attempt` and is
        // dropped.
        val attemptAtStart = ++attempt
        dbThread.run(argProducer, callable, { result, error ->
            handleResult(
                attemptAtStart,
                result,
                error
            )
        })
    }
}
