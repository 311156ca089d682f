package ru.garrimex.concurrency

import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.disposable.Disposable

internal class CompletableConcat(
    private val first: Completable,   // source (Completable)
    private val second: Completable   // follower
) : Completable {

    override fun doOnSubscribe(block: () -> Unit): Completable {
        first.doOnSubscribe(block)
        return this
    }

    /**
     * Error and completion hooks attach to the second only; subscribe hooks attach to the first.
     */
    override fun doOnError(block: () -> Unit): Completable {
        second.doOnError(block)
        return this
    }

    override fun doOnComplete(block: () -> Unit): Completable {
        second.doOnComplete(block)
        return this
    }

    override fun subscribe(onCompleteBlock: () -> Unit): Disposable =
        subscribe(onCompleteBlock, null)

    /**
     * The second completable is subscribed only after the first completes, and the caller's
     * completion runs only once the second completes. The concat itself is returned, so disposing
     * it stops whichever part is running.
     */
    override fun subscribe(onCompleteBlock: () -> Unit, onError: ((Exception) -> Unit)?): Disposable = apply {
        first.subscribe(
            onCompleteBlock = { subscribeSecond(onError, onCompleteBlock) },
            onError = { e -> handleError(onError, e) }
        )
    }

    private fun subscribeSecond(onError: ((Exception) -> Unit)?, onCompleteBlock: () -> Unit) {
        second.subscribe(
            onCompleteBlock = { onCompleteBlock() },
            onError = onError
        )
    }

    /**
     * If the first fails, the second is disposed without ever being subscribed, and the error goes
     * to the caller.
     */
    private fun handleError(onError: ((Exception) -> Unit)?, e: Exception) {
        second.dispose()
        onError?.invoke(e)
    }

    override fun dispose() {
        first.dispose()
        second.dispose()
    }

    /**
     * Counts as disposed only when both parts are.
     */
    override fun isDisposed(): Boolean =
        first.isDisposed() && second.isDisposed()
}
