/*
 * Runs a block once, through a non-database executor, when the first subscriber arrives, and
 * signals completion or error to subscribers. The `started` flag stops later subscriptions from
 * starting the block again. The executor's result value is discarded. Only whether an error came
 * back decides the outcome.
 */
package ru.garrimex.guitarsongs.core.model.concurrency.completable

import ru.garrimex.concurrency.completable.BaseCompletable
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.model.concurrency.NonDbExecutor

class DbCompletable(
    private val thread: NonDbExecutor,
    private val runnable: () -> Any?
) : BaseCompletable() {

    private var started = false
    /**
     * `started` is set before the work is handed off, so a subscription made while the block is
     * still running does not start it a second time.
     */
    private fun runOnThread() {
        started = true
        thread.runOnNonDb(runnable) { result, error ->
            notifyResult(result, error)
        }
    }

    private fun notifyResult(result: Any?, error: Exception?) {
        if (error != null) notifyError(error) else {
            notifyComplete()
        }
    }

    override fun subscribeWithError(
        onCompleteBlock: () -> Unit,
        onErrorBlock: ((Exception) -> Unit)?
    ): Disposable {
        // The observer is registered with the base class before the work starts, so a callback
        // that arrives straight away still has this subscriber to notify.
        val disposable = super.subscribeWithError(onCompleteBlock, onErrorBlock)
        if (!started) {
            runOnThread()
        }
        return disposable
    }
}
