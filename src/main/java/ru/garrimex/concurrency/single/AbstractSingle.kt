/*
 * Base for a one-shot result source. A subclass ends it with notifySuccess or notifyError, which
 * store the outcome, run the hook from onSuccess or doOnError, call every subscribed
 * SingleObserver and then dispose the source. Because the outcome is stored, subscribeWithError
 * replays it to a new subscriber right away. SingleObserver entries serve as Disposable handles,
 * and removing the last one disposes the source.
 */
package ru.garrimex.concurrency.single

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

abstract class AbstractSingle<T> : Single<T> {

    private var startBlock: (() -> Unit)? = null
    private var onSuccessBlock: ((T) -> Unit)? = null
    private var onErrorBlock: ((Exception) -> Unit)? = null
    private var disposeBlock: (() -> Unit)? = null

    private var disposed: Boolean = false

    private val observers: MutableList<SingleObserver<T>> = mutableListOf()

    private var value: T? = null
    private var error: Exception? = null

    override fun onStart(block: () -> Unit) = apply {
        startBlock = block
    }

    override fun onSuccess(block: (T) -> Unit) = apply {
        onSuccessBlock = block
    }

    override fun doOnError(block: () -> Unit) = apply {
        // The exception is dropped, so the hook only learns that an error happened.
        onErrorBlock = { block() }
    }

    override fun subscribe(onSuccessBlock: (T) -> Unit): Disposable {
        return subscribeWithError(onSuccessBlock, null)
    }

    override fun subscribeWithError(onSuccessBlock: (T) -> Unit, onErrorBlock: ((Exception) -> Unit)?): Disposable {
        val observer = SingleObserver(this, onSuccessBlock, onErrorBlock)
        observers.add(observer)
        startBlock?.invoke()
        // A stored error reaches a late subscriber only if it passed an error block, while a
        // stored value is replayed whenever it is non-null.
        error?.let {
            if (onErrorBlock != null) {
                onErrorBlock.invoke(it)
            }
        }
        value?.let {
            onSuccessBlock.invoke(it)
        }
        return observer
    }

    fun onDispose(block: () -> Unit) = apply {
        disposeBlock = block
    }

    override fun isDisposed(): Boolean = disposed

    override fun dispose() {
        if (disposed) return
        observers.clear()
        disposeBlock?.invoke()
        disposed = true
    }

    data class SingleObserver<T>(
        private val holder: AbstractSingle<T>,
        val onSuccessBlock: (T) -> Unit,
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
            "Observer(holder=$holder, onSuccessBlock=$onSuccessBlock, onErrorBlock=$onErrorBlock)"
    }

    protected open fun notifyError(e: Exception) {
        error = e
        onErrorBlock?.invoke(e)
        observers.toList().forEach {
            if (it.onErrorBlock != null) {
                it.onErrorBlock.invoke(e)
            } else if (this.onErrorBlock == null) {
                throw ErrorCodeException(998, e)
            }
        }
        dispose()
    }

    protected open fun notifySuccess(value: T) {
        this.value = value
        onSuccessBlock?.invoke(value)
        observers.toList().forEach {
            it.onSuccessBlock.invoke(value)
        }
        // dispose clears the observers, so only the stored value remains for subscribers that
        // arrive later.
        dispose()
    }

    /**
     * Open, so subclasses may change what happens when an observer leaves.
     */
    open fun removeObserver(observer: SingleObserver<T>) {
        observers.remove(observer)
        if (observers.size == 0) {
            // Когда наблюдателей нет, то нет смысла уведомлять об ошибке или завершении,
            // ничего эти уведомления никому не дадут
            dispose()
        }
    }

    protected fun checkDisposed(): Boolean = disposed
}
