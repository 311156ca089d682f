package ru.garrimex.concurrency.single

import ru.garrimex.concurrency.observable.AbstractObservable

/**
 * Runs queued Single sources one at a time in enqueue order and emits each result.
 */
class SequentialObservable : AbstractObservable<Any?>() {

    private val pending: MutableList<() -> Single<*>> = mutableListOf()

    override fun onObserverRemoved() {
    }

    // Запускаем очередной источник, только если очередь была пуста
    fun enqueue(item: () -> Single<*>) {
        // If a source is already running, its callback starts the next one.
        val wasEmpty = pending.isEmpty()
        pending.add(item)
        if (wasEmpty) {
            drainQueue()
        }
    }

    private fun drainQueue() {
        val first = pending.firstOrNull() ?: return
        first()
            .subscribeWithError(
                onSuccessBlock = ::onInnerNext,
                onError = ::onInnerError,
            )
    }

    private fun onInnerNext(o: Any?) {
        emitNext(o)
        // The head is removed only after emitting, so an enqueue from an observer sees a non-empty
        // queue and does not start a second source.
        pending.removeAt(0)
        drainQueue()
    }

    // A failed source is skipped, so the sources after it still run.
    private fun onInnerError(error: Exception) {
        pending.removeAt(0)
        drainQueue()
    }
}
