/*
 * Loads data page by page on the database thread and emits each page as it arrives. Each page's
 * result becomes the argument for the next fetch. Loading stops on a null page, an error, or
 * disposal. A `finished` flag lets late subscribers be told about completion when they replay.
 */
package ru.garrimex.guitarsongs.core.model.concurrency.observable

import ru.garrimex.concurrency.observable.AbstractObservable
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder

class PagedObservable(
    name: String,
    dbThread: DbThreadHolder,
    private val argProducer: () -> Any?,
    private val callable: (Any?, Any?, Any?, Any?) -> Any?
) :
    ReloadableObservable(name, dbThread, null) {

    private var finished = false
    /**
     * The page number and the previous page are passed along with `argProducer` and `callable`.
     * The result comes back through `handleFetchResult` with the same page number.
     */
    private fun fetchPage(page: Int, arg: Any?) {
        dbThread.runWithArg(argProducer, page, arg, callable) { result, error ->
            handleFetchResult(page, result, error)
        }
    }

    // A null page marks the end of the data
    private fun handleFetchResult(page: Int, o: Any?, e: Exception?) {
        if (e != null) {
            notifyError(e)
        } else {
            // Example with pages A, B, then null: `fetch(0, null)` emits A; `fetch(1, A)` emits B;
            // `fetch(2, B)` returns null and completes.
            if (o != null) {
                emitNext(o)
                if (!isDisposed())
                    fetchPage(page + 1, o)
                else {
                    notifyComplete()
                    finished = true
                }
            } else {
                notifyComplete()
                finished = true
            }
        }
    }

    override fun trigger() {
        super.trigger()
        // Setting `running` stops further subscriptions from starting another page run through the
        // base class.
        running = true
        fetchPage(0, null)
    }

    override fun replay(observer: AbstractObservable.ObservableObserver<Any?>) {
        val current = currentValue()
        // A late subscriber gets the current value, plus completion if paging is done. Nothing is
        // replayed if no value exists yet.
        if (current != null) {
            observer.onNextBlock.invoke(current)
            if (finished) {
                observer.onCompleteBlock?.invoke()
            }
        }
    }
}
