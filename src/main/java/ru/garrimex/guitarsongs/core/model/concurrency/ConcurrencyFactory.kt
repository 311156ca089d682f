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

object ConcurrencyFactory {

	fun createDbCompletable(
		dbThread: DbThreadHolder,
		value: Any?,
		runnable: (arg: Any?, dao: SongRepository) -> Any?
	): Completable {
		// Wraps the repository task in a Completable that runs on dbThread under the fixed name
		// "UK".
		return DbValueCompletable("UK", dbThread, value, runnable)
	}

	fun createNonDbCompletable(
		thread: NonDbExecutor,
		runnable: () -> Any
	): Completable {
		// Runs on the NonDbExecutor thread and gets no repository.
		return DbCompletable(nonDbExecutor = thread, action = runnable)
	}

	fun createDbObservable(
		name: String,
		dbThread: DbThreadHolder,
		argProducer: () -> Any?,
		callable: (arg: Any?, dao: SongRepository, secondaryArg: Int, prev: Any?) -> Any?
	): Observable<Any?> {
		return PagedObservable(name, dbThread, argProducer, callable)
	}

	fun just(value: Any?): Observable<Any?> {
		return JustObservable(value)
	}

	fun createReloadingObservable(
		name: String,
		dbThread: DbThreadHolder,
		reloadTrigger: Observable<Any?>,
		callable: (arg: Any?, dao: SongRepository) -> Any?
	): Observable<Any?> {
		// The empty lambda serves as argProducer and always yields Unit.
		return ReloadingObservable(name, dbThread, reloadTrigger, { }, callable)
	}

	fun createArgObservable(
		name: String,
		dbThread: DbThreadHolder,
		reloadTrigger: Observable<Any?>,
		argProducer: () -> Any?,
		callable: (arg: Any?, dao: SongRepository) -> Any?
	): ReloadingObservable {
		// Unlike createReloadingObservable, the argument comes from the supplied argProducer.
		return ReloadingObservable(name, dbThread, reloadTrigger, argProducer, callable)
	}

	fun createDbSingle(
		name: String,
		dbThread: DbThreadHolder,
		value: Any?,
		callable: (arg: Any?, dao: SongRepository) -> Any?
	): Single<Any?> {
		return DbSingle(name, dbThread, value, callable)
	}

	fun createUserSingle(
		dbThread: DbThreadHolder,
		value: Any?,
		callable: (arg: Any?, dao: SongRepository) -> Any?
	): Single<Any?> {
		// Same as createDbSingle with the fixed name "US".
		return createDbSingle("US", dbThread, value, callable)
	}
}
