/*
 * Shorthands: debounce wraps an Observable in a CachingObservable with the given duration, and
 * wrapSingle wraps an IntentBundle Single in a BundleSingle.
 */
package ru.garrimex.guitarsongs.core.model.concurrency

import kotlin.time.Duration
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.model.concurrency.observable.CachingObservable

fun <T> Observable<T>.debounce(duration: Duration): Observable<T> = CachingObservable(this, duration)

fun Single<IntentBundle>.wrapSingle(): BundleSingle = BundleSingle(this)
