/*
 * Base for a one-shot completion source. Subclasses call notifyComplete or notifyError, which run
 * the single hook set by onComplete or doOnError, then each subscribed observer's block, and then
 * dispose. Each subscriber is held as a CompletableObserver that is also its Disposable handle,
 * and disposing the last one through removeObserver disposes the whole source. Every subscribe
 * runs the onStart hook again, and nothing is replayed to late subscribers.
 */
package ru.garrimex.concurrency.completable

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

abstract class BaseCompletable : Completable {

    private var startBlock: (() -> Unit)? = null
    private var completeBlock: (() -> Unit)? = null
    private var errorBlock: ((Exception) -> Unit)? = null
    private var disposeBlock: (() -> Unit)? = null

    private var disposed: Boolean = false

    private val observers: MutableList<CompletableObserver> = mutableListOf()

    override fun onStart(block: () -> Unit) = apply {
        startBlock = block
    }

    override fun onComplete(block: () -> Unit) = apply {
        completeBlock = block
    }

    override fun doOnError(block: () -> Unit) = apply {
        // The exception is dropped, so the hook only learns that an error happened.
        errorBlock = { block() }
    }

    override fun subscribe(onCompleteBlock: () -> Unit): Disposable {
        return subscribeWithError(onCompleteBlock, null)
    }

    override fun subscribeWithError(onCompleteBlock: () -> Unit, onErrorBlock: ((Exception) -> Unit)?): Disposable {
        val observer = CompletableObserver(this, onCompleteBlock, onErrorBlock)
        observers.add(observer)
        // Runs for every subscriber, not just the first, after the observer is already registered.
        startBlock?.invoke()
        return observer
    }

    fun onDispose(block: () -> Unit) = apply {
        disposeBlock = block
    }

    override fun isDisposed(): Boolean = disposed

    override fun dispose() {
        // Guards the dispose hook so it runs at most once.
        if (disposed) return
        observers.clear()
        disposeBlock?.invoke()
        disposed = true
    }

    data class CompletableObserver(
        private val holder: BaseCompletable,
        val onCompleteBlock: () -> Unit,
        val onErrorBlock: ((Exception) -> Unit)?,
    ) : Disposable {

        private var disposed: Boolean = false

        override fun dispose() {
            disposed = true
            holder.removeObserver(this)
        }

        override fun isDisposed(): Boolean {
            return disposed || holder.isDisposed()
        }

        override fun toString(): String =
            "Observer(holder=$holder, onCompleteBlock=$onCompleteBlock, onErrorBlock=$onErrorBlock)"
    }

    protected open fun notifyError(e: Exception) {
        errorBlock?.invoke(e)
        // Iterates over a copy so a callback that disposes its observer can leave the list
        // mid-loop. An observer without an error block makes this throw ErrorCodeException with
        // code 998, which leaves the remaining observers unnotified and skips dispose.
        observers.toList().forEach {
            if (it.onErrorBlock != null) {
                it.onErrorBlock.invoke(e)
            } else {
                throw ErrorCodeException(998, e)
            }
        }
        dispose()
    }

    protected open fun notifyComplete() {
        completeBlock?.invoke()
        observers.toList().forEach {
            it.onCompleteBlock.invoke()
        }
        dispose()
    }

    fun removeObserver(observer: CompletableObserver) {
        observers.remove(observer)
        if (observers.size == 0) {
            // Когда наблюдателей нет, то нет смысла уведомлять об ошибке или завершении,
            // ничего эти уведомления никому не дадут
            dispose()
        }
    }
}
