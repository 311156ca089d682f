package ru.garrimex.concurrency.completable

import ru.garrimex.concurrency.disposable.Disposable

/**
 * Completion or an error, without a value. The on* and doOn* hooks, and the two subscribe forms
 * with an error handler, are two spellings of the same members: each implementation overrides one
 * of every pair.
 */
interface Completable : Disposable {

    fun onStart(block: () -> Unit): Completable = doOnSubscribe(block)

    fun onComplete(block: () -> Unit): Completable = doOnComplete(block)

    fun doOnSubscribe(block: () -> Unit): Completable = onStart(block)

    fun doOnComplete(block: () -> Unit): Completable = onComplete(block)

    fun doOnError(block: () -> Unit): Completable

    fun subscribe(onCompleteBlock: () -> Unit): Disposable

    fun subscribeWithError(onCompleteBlock: () -> Unit, onError: ((Exception) -> Unit)?): Disposable =
        subscribe(onCompleteBlock, onError)

    fun subscribe(onCompleteBlock: () -> Unit, onError: ((Exception) -> Unit)?): Disposable =
        subscribeWithError(onCompleteBlock, onError)
}
