/*
 * Base for database-backed observables that load when first subscribed and load again whenever
 * `reloadTrigger` emits. Subclasses override `trigger`: they call `super` to run the optional
 * complete block, set `running`, and start their own work. Subscription registers the observer,
 * subscribes to the reload source once, and triggers a load only if none is running. A reload that
 * finds no observers clears `running`, so the next subscriber starts a fresh load.
 */
package ru.garrimex.guitarsongs.core.model.concurrency.observable

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.AbstractObservable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder

abstract class ReloadableObservable(
    private val name: String,
    protected val dbThread: DbThreadHolder,
    private val reloadTrigger: Observable<Any?>?
) : AbstractObservable<Any?>() {

    private var reloadSubscription: Disposable? = null

    private var completeBlock: (() -> Unit)? = null
    protected var running = false
    /**
     * Subclasses use this as a load counter. It starts at 1 and is raised before each load.
     */
    protected var attempt = 1

    private fun onReloadTriggered(it: Any?) {
        advance()
    }

    // Reloads only while someone is still subscribed
    private fun advance() {
        if (observerCount() > 0) {
            trigger()
        } else {
            running = false
        }
    }

    protected open fun trigger() {
        completeBlock?.invoke()
    }

    override fun dispose() {
        super.dispose()
        // Nulled after disposal so that a later subscribe can attach to the reload source again.
        reloadSubscription?.let {
            it.dispose()
            reloadSubscription = null
        }
    }

    override fun subscribeWithComplete(
        onNextBlock: (Any?) -> Unit,
        onErrorBlock: ((Exception) -> Unit)?,
        onCompleteBlock: (() -> Unit)?
    ): Disposable {
        val disposable =
            super.subscribeWithComplete(onNextBlock, onErrorBlock, onCompleteBlock)
        // With a null `reloadTrigger`, this stays null. The check then repeats on each subscribe
        // without effect.
        if (reloadSubscription == null) {
            reloadSubscription = reloadTrigger?.subscribeNext {
                onReloadTriggered(it)
            }
        }
        if (!running) trigger()

        return disposable
    }

    /**
     * Returns the same instance, so the call can be chained where an `Observable` is expected.
     */
    fun setCompleteBlock(block: () -> Unit): Observable<Any?> {
        completeBlock = block
        return this
    }
}
