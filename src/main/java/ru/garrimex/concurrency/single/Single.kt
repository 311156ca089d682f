package ru.garrimex.concurrency.single

import ru.garrimex.concurrency.disposable.Disposable

/**
 * One result or one error. The on* and doOn* hooks are two spellings of the same hooks: each
 * implementation overrides one of every pair.
 */
interface Single<out T> : Disposable {

    fun onStart(block: () -> Unit): Single<T> = doOnSubscribe(block)

    fun onSuccess(block: (T) -> Unit): Single<T> = doOnSuccess(block)

    fun doOnSubscribe(block: () -> Unit): Single<T> = onStart(block)

    fun doOnSuccess(block: (T) -> Unit): Single<T> = onSuccess(block)

    fun doOnError(block: () -> Unit): Single<T>

    fun subscribe(onSuccessBlock: (T) -> Unit): Disposable

    fun subscribeWithError(onSuccessBlock: (T) -> Unit, onError: ((Exception) -> Unit)?): Disposable

    fun subscribe(onSuccess: (T) -> Unit, onError: ((Exception) -> Unit)?): Disposable =
        subscribeWithError(onSuccess, onError)
}

/**
 * Starts the work at once; the result and any error are ignored.
 */
fun Single<*>.start(): Disposable = subscribe({ }, { })
