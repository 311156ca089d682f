/*
 * Runs `callable` on the database thread with a fixed value when the first subscriber arrives. The
 * outcome is delivered as a success carrying the result, or as an error. The `started` flag keeps
 * the work to a single run for all subscribers.
 */
package ru.garrimex.guitarsongs.core.model.concurrency.single

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.single.AbstractSingle
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder

class DbSingle(
    private val name: String,
    private val dbThread: DbThreadHolder,
    private val value: Any?,
    private val callable: (Any?, Any?) -> Any?
) : AbstractSingle<Any?>() {

    private var started = false
    /**
     * `started` is set before dispatch, so overlapping subscriptions do not queue a second run.
     */
    private fun startWork() {
        started = true
        dbThread.run(
            { fetchValue() },
            callable,
            { result, error ->
                notifyResult(result, error)
            }
        )
    }

    private fun fetchValue(): Any? = value

    /**
     * Unlike the completable variants, the result is kept and passed to `notifySuccess`.
     */
    private fun notifyResult(result: Any?, error: Exception?) {
        if (error != null) notifyError(error) else {
            notifySuccess(result)
        }
    }

    override fun subscribeWithError(
        onSuccessBlock: (Any?) -> Unit,
        onErrorBlock: ((Exception) -> Unit)?
    ): Disposable {
        // The observer is registered before the work is dispatched, so a fast callback still
        // reaches it.
        val disposable = super.subscribeWithError(onSuccessBlock, onErrorBlock)
        if (!started) {
            startWork()
        }
        return disposable
    }
}
