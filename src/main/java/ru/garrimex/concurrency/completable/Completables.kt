/*
 * Both members start a Completable through the top-level fireAndForget, so its completion and
 * errors go unhandled.
 */
package ru.garrimex.concurrency.completable

import ru.garrimex.concurrency.disposable.Disposable

object Completables {

    fun subscribe(completable: Completable): Disposable =
        ru.garrimex.concurrency.completable.fireAndForget(completable)

    fun fireAndForget(completable: Completable): Disposable =
        ru.garrimex.concurrency.completable.fireAndForget(completable)
}
