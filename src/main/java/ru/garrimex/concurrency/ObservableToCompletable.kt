/*
 * Adapts an observable into a completable that treats the first delivered value as completion:
 * subscribe runs onCompleteBlock once for that value, then disposes the source and the returned
 * subscription. doOnComplete registers its block on the source's onNext hook, not on a completion
 * hook. An ObservableSubject source is never disposed through this adapter, because dispose skips
 * it.
 */
package ru.garrimex.concurrency

import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.observable.ObservableSubject

internal class ObservableToCompletable(
    private val observable: Observable<*>
) : Completable {

    private fun runOnNext(block: () -> Unit, ignored: Any?) {
        block()
    }

    private fun runOnSubscribe(block: () -> Unit) {
        block()
    }

    /**
     * Runs onCompleteBlock for the first value delivered, then disposes the source unless it is an
     * ObservableSubject.
     */
    private fun runAndDispose(onCompleteBlock: () -> Unit, ignored: Any?) {
        onCompleteBlock()
        dispose()
    }

    override fun doOnSubscribe(block: () -> Unit): Completable {
        observable.doOnSubscribe { runOnSubscribe(block) }
        return this
    }

    override fun doOnError(block: () -> Unit): Completable {
        observable.doOnError(block)
        return this
    }

    override fun doOnComplete(block: () -> Unit): Completable {
        // reuse onNext hook as completion signal
        observable.onNext { runOnNext(block, it) }
        return this
    }

    override fun subscribe(onCompleteBlock: () -> Unit): Disposable =
        subscribe(onCompleteBlock, null)

    override fun subscribe(onCompleteBlock: () -> Unit, onError: ((Exception) -> Unit)?): Disposable {
        // completed makes sure only the first value triggers completion. subscription stays null
        // until observable.subscribe returns, so a value delivered during that call cannot dispose
        // it yet; the completed check after the assignment covers that case by disposing result at
        // once.
        var completed = false
        var subscription: Disposable? = null
        val result = observable.subscribe(
            {
                if (!completed) {
                    completed = true
                    runAndDispose(onCompleteBlock, it)
                    subscription?.dispose()
                }
            },
            onError = onError
        )
        subscription = result
        if (completed) {
            result.dispose()
        }
        return result
    }

    override fun dispose() {
        if (observable !is ObservableSubject) {
            observable.dispose()
        }
    }

    override fun isDisposed(): Boolean =
        observable.isDisposed()
}
