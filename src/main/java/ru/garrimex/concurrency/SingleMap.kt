/*
 * Maps the value of a single, subscribing when constructed; the mapped value goes to
 * notifySuccess, and a mapBlock exception or an upstream error goes to notifyError.
 */
package ru.garrimex.concurrency

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.single.AbstractSingle
import ru.garrimex.concurrency.single.Single

internal class SingleMap<T : Any, R>(
    single: Single<T>,
    mapBlock: (T) -> R,
) : AbstractSingle<R>() {

    private val subscription: Disposable =
        single.subscribeWithError(
            { value -> mapAndSucceed(mapBlock, value) },
            ::forwardError
        )

    private fun mapAndSucceed(mapBlock: (T) -> R, value: T) {
        // Returning from the catch keeps notifySuccess from running after an error, so each value
        // leads to either success or error, not both.
        val mapped = try {
            mapBlock(value)
        } catch (e: Exception) {
            notifyError(e)
            return
        }
        notifySuccess(mapped)
    }

    private fun forwardError(e: Exception) {
        notifyError(e)
    }

    override fun dispose() {
        super.dispose()
        subscription.dispose()
    }
}
