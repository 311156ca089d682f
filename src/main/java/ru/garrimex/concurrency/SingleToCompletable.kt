/*
 * Adapts a single into a completable by discarding its value: subscribe passes a success callback
 * that ignores the value and runs onCompleteBlock, and errors go to onError unchanged. The doOn
 * hooks and disposal are forwarded to the wrapped single, with doOnComplete registered as a
 * success hook.
 */
package ru.garrimex.concurrency

import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.single.Single

internal class SingleToCompletable(
    private val single: Single<*>
) : Completable {

    private fun runOnComplete(block: () -> Unit, ignored: Any?) {
        block()
    }

    private fun runOnSuccess(block: () -> Unit, ignored: Any?) {
        block()
    }

    override fun doOnSubscribe(block: () -> Unit): Completable {
        single.doOnSubscribe(block)
        return this
    }

    override fun doOnError(block: () -> Unit): Completable {
        single.doOnError(block)
        return this
    }

    override fun doOnComplete(block: () -> Unit): Completable {
        // Use success as completion; bridge via doOnSuccess
        single.doOnSuccess { runOnComplete(block, it) }
        return this
    }

    override fun subscribe(onCompleteBlock: () -> Unit): Disposable =
        subscribe(onCompleteBlock, null)

    /**
     * The returned disposable is whatever the single's subscribeWithError returns, not this
     * adapter.
     */
    override fun subscribe(onCompleteBlock: () -> Unit, onError: ((Exception) -> Unit)?): Disposable =
        single.subscribeWithError(
            { runOnSuccess(onCompleteBlock, it) },
            onError = onError
        )


    override fun dispose() {
        single.dispose()
    }

    override fun isDisposed(): Boolean =
        single.isDisposed()
}
