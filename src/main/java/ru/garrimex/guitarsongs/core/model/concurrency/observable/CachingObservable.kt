/*
 * Re-emits the latest value from a source observable on a timer. The source is subscribed as soon
 * as the object is built. Each value is stored and moves the timer to `duration`. The timer then
 * calls back `onProgress`, which emits the stored value, and `onFinished`. Errors from the source
 * pass straight through. `dispose` tears down the source subscription and the timer together.
 */
package ru.garrimex.guitarsongs.core.model.concurrency.observable

import kotlin.time.Duration
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.AbstractObservable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.utils.CallbackHelper
import ru.garrimex.guitarsongs.core.utils.HandlerTimer
import ru.garrimex.guitarsongs.core.utils.PlaybackListener

class CachingObservable<T>(
    observable: Observable<T>,
    private val duration: Duration
) : AbstractObservable<T>(), PlaybackListener {

    private var value: T? = null
    /**
     * `timer` is declared above `subscription` because property initializers run in order. A
     * source that emits during `subscribe` then finds the timer already built.
     */
    private val timer = HandlerTimer()
    private var subscription: Disposable =
        observable.subscribe({ storeValue(it) }, { handleError(it) })

    init {
        timer.setListener(this)
    }

    override fun dispose() {
        super.dispose()
        subscription.dispose()
        timer.stop()
        timer.setListener(null)
    }

    /**
     * `value` stays null until the source has emitted at least once, and `!!` relies on that
     * having happened before the timer fires.
     */
    override fun onProgress() {
        emitNext(value!!)
    }

    override fun onFinished() {
        CallbackHelper.addListener(this)
    }

    /**
     * Every new value resets the timer position, so each emission restarts the countdown from the
     * full `duration`.
     */
    private fun storeValue(value: T) {
        this.value = value
        timer.setPosition(duration)
    }

    private fun handleError(error: Exception) {
        notifyError(error)
    }
}
