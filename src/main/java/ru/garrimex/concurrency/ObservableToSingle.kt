/*
 * Turns an observable into a single by subscribing once when constructed: delivered values go to
 * notifySuccess and errors to notifyError, and the subscription is kept so dispose can release it.
 */
package ru.garrimex.concurrency

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.single.AbstractSingle

internal class ObservableToSingle<T : Any>(
    observable: Observable<T>
) : AbstractSingle<T>() {

    private var subscription: Disposable? = null

    init {
        subscription = observable.subscribe(
            ::emitValue,
            ::forwardError
        )

        // If checkDisposed reports true right after subscribing, the subscription is released at
        // once and is not kept.
        if (checkDisposed()) {
            subscription?.dispose()
            subscription = null
        }
    }

    private fun emitValue(value: T) {
        notifySuccess(value)
    }

    private fun forwardError(error: Exception) {
        notifyError(error)
    }

    override fun dispose() {
        super.dispose()
        subscription?.dispose()
        subscription = null
    }
}
