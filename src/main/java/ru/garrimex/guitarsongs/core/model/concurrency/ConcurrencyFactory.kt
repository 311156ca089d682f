/*
 * Builds the completables, singles and observables that run work through a DbThreadHolder or a
 * NonDbExecutor. Each typed lambda is cast to an untyped Any? signature before it goes to the
 * concrete class. The result is then cast back to the requested type, so the generic types are
 * only checked at these call sites. A caller picks a factory by how the work is triggered: once,
 * once with a value, page by page, or again on each reload signal.
 */
package ru.garrimex.guitarsongs.core.model.concurrency

import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.observable.JustObservable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.concurrency.completable.DbCompletable
import ru.garrimex.guitarsongs.core.model.concurrency.completable.DbValueCompletable
import ru.garrimex.guitarsongs.core.model.concurrency.observable.PagedObservable
import ru.garrimex.guitarsongs.core.model.concurrency.observable.ReloadingObservable
import ru.garrimex.guitarsongs.core.model.concurrency.single.DbSingle

/**
 * Covers the lambda and result casts in every factory below. These casts are unchecked because
 * generic types are erased at runtime.
 */
@Suppress("UNCHECKED_CAST")
object ConcurrencyFactory {

	fun <T> createCompletable(
		dbThread: DbThreadHolder,
		value: T,
		runnable: (arg: T, dao: SongRepository) -> Any?
	): Completable {
		return DbValueCompletable("UK", dbThread, value, runnable as (Any?, Any?) -> Any?)
	}

	fun createNonDbCompletable(
		thread: NonDbExecutor,
		runnable: () -> Any
	): Completable {
		return DbCompletable(thread, runnable)
	}

	fun <T, R> createPagedObservable(
		name: String,
		dbThread: DbThreadHolder,
		argProducer: () -> T,
		callable: (arg: T, dao: SongRepository, secondaryArg: Int, prev: R?) -> R?
	): Observable<R> {
		return PagedObservable(name, dbThread, argProducer, callable as (Any?, Any?, Any?, Any?) -> Any?) as Observable<R>
	}

	/**
	 * Wraps a ready value and does no database work.
	 */
	fun <T> just(value: T): Observable<T> {
		return JustObservable(value)
	}

	fun <R> createReloadingObservable(
		name: String,
		dbThread: DbThreadHolder,
		reloadTrigger: Observable<Any?>,
		callable: (arg: Unit, dao: SongRepository) -> R
	): Observable<R> {
		// The argument producer here always yields Unit, so on each reload the callable gets only
		// the DAO as useful input.
		return ReloadingObservable(name, dbThread, reloadTrigger, { }, callable as (Any?, Any?) -> Any?) as Observable<R>
	}

	fun <T, R> createArgObservable(
		name: String,
		dbThread: DbThreadHolder,
		reloadTrigger: Observable<Any?>,
		argProducer: () -> T,
		callable: (arg: T, dao: SongRepository) -> R
	): Observable<R> {
		return ReloadingObservable(name, dbThread, reloadTrigger, argProducer, callable as (Any?, Any?) -> Any?) as Observable<R>
	}

	fun <T, R> createNamedSingle(
		name: String,
		dbThread: DbThreadHolder,
		value: T,
		callable: (arg: T, dao: SongRepository) -> R
	): Single<R> {
		return DbSingle(name, dbThread, value, callable as (Any?, Any?) -> Any?) as Single<R>
	}

	fun <T, R> createSingle(
		dbThread: DbThreadHolder,
		value: T,
		callable: (arg: T, dao: SongRepository) -> R
	): Single<R> {
		// Same as createNamedSingle with the fixed name "US".
		return createNamedSingle("US", dbThread, value, callable)
	}
}
