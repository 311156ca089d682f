/*
 * Chains two singles: subscribing subscribes to the first, passes its value to secondProvider to
 * build the second single, and hands the second's result to the caller's onSuccessBlock. The
 * second single is built only after the first succeeds and is stored in second so dispose and
 * isDisposed can reach it.
 */
package ru.garrimex.concurrency

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.single.Single

internal class SingleFlatMap<T : Any, R : Any>(
    private val first: Single<T>,
    private val secondProvider: (T) -> Single<R>
) : Single<R> {

    /**
     * Null until the first single succeeds; each success replaces it with the newly built single.
     */
    private var second: Single<R>? = null

    private fun chainSuccess(
        onError: ((Exception) -> Unit)?,
        onSuccess: (R) -> Unit,
        value: T
    ) {
        // Runs inside the first single's success callback, so secondProvider is called only after
        // the first succeeds, once for each success.
        val next = secondProvider(value)
        second = next
        next.subscribeWithError(
            onSuccessBlock = { r -> invokeSuccess(onSuccess, r) },
            onError = onError
        )
    }

    private fun invokeSuccess(onSuccess: (R) -> Unit, r: R) {
        onSuccess(r)
    }

    private fun handleError(onError: ((Exception) -> Unit)?, e: Exception) {
        onError?.invoke(e)
    }

    /**
     * If the first fails, the provider is never called and the error goes to onError; errors of
     * the second go to onError directly. The flat map itself is returned, so disposing it stops
     * whichever single is running.
     */
    override fun subscribeWithError(
        onSuccessBlock: (R) -> Unit,
        onError: ((Exception) -> Unit)?
    ): Disposable = apply {
        first.subscribeWithError(
            onSuccessBlock = { t -> chainSuccess(onError, onSuccessBlock, t) },
            onError = { e -> handleError(onError, e) }
        )
    }

    override fun subscribe(onSuccessBlock: (R) -> Unit): Disposable =
        subscribeWithError(onSuccessBlock, null)

    override fun dispose() {
        first.dispose()
        second?.dispose()
    }

    /**
     * Before the second single exists only the first counts: for example, first disposed and
     * second null gives true.
     */
    override fun isDisposed(): Boolean =
        first.isDisposed() && (second?.isDisposed() ?: true)

    override fun doOnSuccess(block: (R) -> Unit): Single<R> {
        TODO("Not implemented yet")
    }
    override fun doOnError(block: () -> Unit): Single<R> {
        TODO("Not implemented yet")
    }
    override fun doOnSubscribe(block: () -> Unit): Single<R> {
        TODO("Not implemented yet")
    }
}
