/*
 * Completes once the database thread has run `runnable` with a fixed value, and the work starts
 * only when the first subscriber arrives. `dbThread.run` gets three things: a supplier returning
 * the stored value, the runnable, and a callback. The callback maps an error to `notifyError` and
 * anything else to `notifyComplete`, dropping the result.
 */
package ru.garrimex.guitarsongs.core.model.concurrency.completable

import ru.garrimex.concurrency.completable.BaseCompletable
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder

class DbValueCompletable<T>(
    private val name: String,
    private val dbThread: DbThreadHolder,
    private val value: T?,
    private val runnable: (Any?, Any?) -> Any?
) : BaseCompletable() {

    private var started = false
    private fun startWork() {
        started = true
        // The value is passed as a supplier, not directly, so `dbThread.run` decides when it is
        // read.
        dbThread.run(
            { fetchValue() },
            runnable,
            { result, error ->
                notifyResult(result, error)
            }
        )
    }

    private fun fetchValue(): T? = value

    private fun notifyResult(result: Any?, error: Exception?) {
        if (error != null) notifyError(error) else {
            notifyComplete()
        }
    }

    override fun subscribeWithError(
        onCompleteBlock: () -> Unit,
        onErrorBlock: ((Exception) -> Unit)?
    ): Disposable {
        // Registering first means the observer is already known to the base class when the
        // database callback fires.
        val disposable = super.subscribeWithError(onCompleteBlock, onErrorBlock)
        if (!started) {
            startWork()
        }
        return disposable
    }
}
