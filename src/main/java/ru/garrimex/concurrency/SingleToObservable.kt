/*
 * Turns a single into an observable that emits the value and then signals completion on success,
 * and only signals the error on failure; the single is subscribed when constructed.
 */
package ru.garrimex.concurrency

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.AbstractObservable
import ru.garrimex.concurrency.single.Single

internal class SingleToObservable<T : Any>(single: Single<T>) : AbstractObservable<T>() {

    private val subscription: Disposable = single.subscribeWithError(::emitValue, ::emitError)

    private fun emitValue(value: T) {
        emitNext(value)
        notifyComplete()
    }

    private fun emitError(error: Exception) {
        notifyError(error)
    }

    override fun dispose() {
        super.dispose()
        subscription.dispose()
    }
}
