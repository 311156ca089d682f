/*
 * Base for a multi-value source that keeps its latest value and any error, and replays them to
 * each new subscriber. Subclasses push data through emitNext, fail through notifyError, or signal
 * completion through notifyComplete. Each of these runs the hook set by onNext or onError, if
 * there is one, then every ObservableObserver in a snapshot of the list. Observers double as
 * Disposable handles, and removing one calls onObserverRemoved, which by default disposes the
 * source once none are left; subclasses can override that to stay alive.
 */
package ru.garrimex.concurrency.observable

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

abstract class AbstractObservable<T> : Observable<T> {

    private var startBlock: (() -> Unit)? = null
    private var onNextBlock: ((T) -> Unit)? = null
    private var onErrorBlock: ((Exception) -> Unit)? = null
    private var disposeBlock: (() -> Unit)? = null

    private var disposed: Boolean = false

    private val observers: MutableList<ObservableObserver<T>> = mutableListOf()

    /**
     * Set by notifyError and cleared by emitNext, then replayed to later subscribers that pass an
     * error block.
     */
    private var error: Exception? = null

    @Volatile
    private var value: T? = null

    override fun onStart(block: () -> Unit) = apply {
        startBlock = block
    }

    override fun onNext(block: (T) -> Unit) = apply {
        onNextBlock = block
    }

    override fun onError(block: (Exception) -> Unit) = apply {
        onErrorBlock = block
    }

    fun onDispose(block: () -> Unit) = apply {
        disposeBlock = block
    }

    override fun subscribeNext(onNextBlock: (T) -> Unit): Disposable {
        return subscribe(onNextBlock, null)
    }

    override fun subscribe(onNextBlock: (T) -> Unit, onErrorBlock: ((Exception) -> Unit)?): Disposable {
        // The completion block is a no-op lambda, not null, so replay still invokes it without
        // effect.
        return this.subscribeWithComplete(onNextBlock, onErrorBlock) { null }
    }

    override fun subscribeWithComplete(
        onNextBlock: (T) -> Unit,
        onErrorBlock: ((Exception) -> Unit)?,
        onCompleteBlock: (() -> Unit)?,
    ): Disposable {
        val observer = ObservableObserver(this, onNextBlock, onErrorBlock, onCompleteBlock)
        observers.add(observer)
        startBlock?.invoke()
        // The stored error is replayed only to subscribers that supplied an error block; without
        // one it is skipped here instead of thrown as in notifyError.
        if (error != null && onErrorBlock != null) {
            onErrorBlock.invoke(error!!)
        }
        // Воспроизводим последнее значение если оно есть
        replay(observer)
        return observer
    }

    /**
     * Отправляет текущее значение новому подписчику.
     * Не уведомляет остальных — только вызываемого observer.
     */
    protected open fun replay(observer: ObservableObserver<T>) {
        // Returns early when no value is stored, so a null T is never replayed. When a value
        // exists, the subscriber gets it followed by its completion block: for example,
        // subscribing after emitNext(5) calls onNext(5) and then onComplete.
        val current = value ?: return
        observer.onNextBlock.invoke(current)
        observer.onCompleteBlock?.invoke()
    }

    /**
     * Эмитит новое значение всем наблюдателям и сохраняет его.
     */
    protected fun emitNext(value: T) {
        this.value = value
        // A new value ends an earlier error, so later subscribers get the value alone.
        error = null
        onNextBlock?.invoke(value)
        observers.toList().forEach { it.onNextBlock(value) }
    }

    /**
     * Сохраняет значение без уведомления наблюдателей.
     */
    protected fun setValueSilently(value: T?) {
        // Lets subclasses seed or reset the value without emitting; it leaves error as it is.
        this.value = value
    }

    /**
     * Уведомляет всех наблюдателей об ошибке, очищает состояние, отписывает.
     */
    protected fun notifyError(e: Exception) {
        // Clears the value so later subscribers receive only the error and not a stale value.
        value = null
        error = e
        onErrorBlock?.invoke(e)
        observers.toList().forEach {
            if (it.onErrorBlock != null) {
                it.onErrorBlock.invoke(e)
            } else {
                // Throwing here stops the loop, so later observers are not notified and dispose
                // does not run.
                throw ErrorCodeException(998, e)
            }
        }
        dispose()
    }

    protected open fun onObserverRemoved() {
        if (observerCount() == 0) {
            dispose()
        }
    }

    /**
     * Уведомляет наблюдателей о завершении.
     */
    protected fun notifyComplete() {
        // Unlike notifyError, completion neither disposes the source nor clears its value, so the
        // source can keep emitting afterwards.
        observers.toList().forEach { observable ->
            observable.onCompleteBlock?.invoke()
        }
    }

    /**
     * Удаляет observer и вызывает onObserverRemoved().
     */
    protected fun removeObserver(observer: ObservableObserver<T>) {
        observers.remove(observer)
        onObserverRemoved()
    }

    protected fun observerCount(): Int = observers.size

    protected fun currentValue(): T? = this.value

    override fun isDisposed(): Boolean = disposed

    override fun dispose() {
        // Observers are cleared on every call, but the dispose hook runs only the first time.
        observers.clear()
        if (!disposed) disposeBlock?.invoke()
        disposed = true
    }

    /**
     * As a data class, it compares by holder and blocks, so two subscriptions with the same lambda
     * instances are equal and remove() drops the first match.
     */
    data class ObservableObserver<T>(
        private val holder: AbstractObservable<T>,
        val onNextBlock: (T) -> Unit,
        val onErrorBlock: ((Exception) -> Unit)?,
        val onCompleteBlock: (() -> Unit)?,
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
            "Observer(holder=$holder, onNextBlock=$onNextBlock, onErrorBlock=$onErrorBlock, onCompleteBlock=$onCompleteBlock)"
    }
}
