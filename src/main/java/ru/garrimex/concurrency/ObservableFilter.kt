/*
 * Subscribes to the source when constructed, so values can arrive before anyone subscribes
 * downstream; each value is re-emitted only when filterBlock returns true, and errors pass through
 * unchanged.
 */
package ru.garrimex.concurrency

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.AbstractObservable
import ru.garrimex.concurrency.observable.Observable

internal class ObservableFilter<T : Any>(
    private val name: String,
    observable: Observable<T>,
    private val filterBlock: (T) -> Boolean
) : AbstractObservable<T>() {

    private val subscription: Disposable =
        observable.subscribe(
            ::emitIfMatches,
            ::forwardError
        )

    private fun emitIfMatches(value: T) {
        if (filterBlock(value)) {
            emitNext(value)
        }
    }

    private fun forwardError(e: Exception) {
        notifyError(e)
    }

    /**
     * Disposes this observable first and then the upstream subscription, so the source stops
     * delivering into it.
     */
    override fun dispose() {
        super.dispose()
        subscription.dispose()
    }
}
