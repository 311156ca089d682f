/*
 * A single whose value is known at construction. It reports success as soon as a subscriber
 * registers, without any background work.
 */
package ru.garrimex.guitarsongs.core.model.concurrency.single

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.single.AbstractSingle

class ImmediateSingle<T>(private val value: T) : AbstractSingle<T>() {
    private var subscribed = false

    override fun subscribeWithError(
        onSuccessBlock: (T) -> Unit,
        onErrorBlock: ((Exception) -> Unit)?
    ): Disposable {
        // The observer must be registered before `notifySuccess` so that the notification reaches
        // it.
        val disposable = super.subscribeWithError(onSuccessBlock, onErrorBlock)
        if (!subscribed) notifySuccess(value)
        return disposable
    }
}
