/*
 * Subscribes to the source when constructed and re-emits each value transformed by mapBlock; a
 * mapBlock exception or an upstream error is reported through notifyError in place of a value.
 */
package ru.garrimex.concurrency

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.AbstractObservable
import ru.garrimex.concurrency.observable.Observable

internal class ObservableMap<T : Any, R : Any>(
    observable: Observable<T>,
    mapBlock: (T) -> R,
) : AbstractObservable<R>() {

    private val subscription: Disposable =
        observable.subscribe(
            { value -> mapAndEmit(mapBlock, value) },
            ::forwardError
        )

    private fun mapAndEmit(mapBlock: (T) -> R, value: T) {
        // A throwing mapBlock becomes an error for this value only; the upstream subscription is
        // not disposed here, and the early return keeps emitNext from running.
        val result = try {
            mapBlock(value)
        } catch (e: Exception) {
            notifyError(e)
            return
        }
        emitNext(result)
    }

    private fun forwardError(e: Exception) {
        notifyError(e)
    }

    override fun dispose() {
        super.dispose()
        subscription.dispose()
    }
}
