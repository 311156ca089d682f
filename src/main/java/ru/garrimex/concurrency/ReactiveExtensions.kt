package ru.garrimex.concurrency

import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.single.Single

// Public extension surface
// Implementations delegate to internal operator classes

/* ---------- Completable helpers ---------- */

/** Concatenate this Completable with another Completable (sequential composition). */
fun Completable.concatWith(source: Completable): Completable =
    CompletableConcat(this, source)

/* ---------- Single helpers ---------- */

/** Chain another Single after this Single resolves. (Reactive flatMap) */
fun <T : Any, R : Any> Single<T>.flatMapSingle(source: (T) -> Single<R>): Single<R> =
    SingleFlatMap(this, source)

/* ---------- Observable helpers ---------- */

/** Filter values; the filter keeps the given name. */
fun <T : Any> Observable<T>.filterNamed(name: String, filterBlock: (T) -> Boolean): Observable<T> =
    ObservableFilter(name, this, filterBlock)

/** Same as filterNamed. */
fun <T : Any> Observable<T>.filterWith(name: String, filterBlock: (T) -> Boolean): Observable<T> =
    ObservableFilter(name, this, filterBlock)

/** Convert an Observable to a Single. */
fun <T : Any> Observable<T>.toSingle(): Single<T> =
    ObservableToSingle(this)

/** Map values. */
fun <T : Any, R : Any> Observable<T>.map(f: (T) -> R): Observable<R> =
    ObservableMap(this, f)

/** Same as map. */
fun <T : Any, R : Any> Observable<T>.mapWith(f: (T) -> R): Observable<R> =
    ObservableMap(this, f)

/** Map a Single value. */
fun <T : Any, R> Single<T>.mapSingle(f: (T) -> R): Single<R> =
    SingleMap(this, f)

/** Convert Observable to Completable that completes on the first value. */
fun <T : Any> Observable<T>.toCompletable(): Completable =
    ObservableToCompletable(this)

/** Convert Single to Completable (observe success/error only). */
fun <T : Any> Single<T>.toCompletableFromSingle(): Completable =
    SingleToCompletable(this)

/** Convert a Single to an Observable with a single item then completion. */
fun <T : Any> Single<T>.toObservable(): Observable<T> =
    SingleToObservable(this)
