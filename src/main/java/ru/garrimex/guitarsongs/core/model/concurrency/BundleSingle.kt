/*
 * Adapts a Single of IntentBundle so that the bundle's result code decides the outcome. Only 65535
 * passes the bundle on as success, and any other code becomes an ErrorCodeException. Errors from
 * upstream are forwarded unchanged.
 */
package ru.garrimex.guitarsongs.core.model.concurrency

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.single.AbstractSingle
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getResult
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

class BundleSingle(single: Single<IntentBundle>): AbstractSingle<IntentBundle>() {

    private val subscription: Disposable = single.subscribeWithError({ result ->
        result.let { bundle ->
            val errorCode = bundle.getResult()
            if (errorCode != 65535) {
                notifyError(ErrorCodeException(errorCode))
            } else {
                notifySuccess(bundle)
            }
        }
    }, ::notifyError)

    /**
     * Also disposes the upstream subscription, so no later result is forwarded after disposal.
     */
    override fun dispose() {
        super.dispose()
        subscription.dispose()
    }
}
