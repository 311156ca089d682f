package ru.garrimex.concurrency.completable

import ru.garrimex.concurrency.disposable.Disposable

/**
 * Starts the work; neither completion nor an error is handled. The other helpers below are the
 * names callers use for the same thing.
 */
fun fireAndForget(completable: Completable): Disposable = completable.subscribe({ }, { })

fun addListener(completable: Completable): Disposable = fireAndForget(completable)

fun Completable.subscribe(): Disposable = fireAndForget(this)

fun Completable.execute(): Disposable = fireAndForget(this)

fun Completable.associateEmitVoid(): Disposable = fireAndForget(this)

fun Completable.subscribeAndForget(): Disposable = fireAndForget(this)

fun Completable.subscribeIgnoringResult(): Disposable = fireAndForget(this)

fun Completable.subscribeQuietly(): Disposable = fireAndForget(this)

fun Completable.subscribeSimple(): Disposable = fireAndForget(this)
