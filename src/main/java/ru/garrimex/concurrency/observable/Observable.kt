/*
 * Stream hooks plus three subscribe forms; the two doOn* defaults forward to onStart and onError,
 * so implementations need supply only the abstract members.
 */
package ru.garrimex.concurrency.observable

import ru.garrimex.concurrency.disposable.Disposable

/**
 * A stream of values that may end with an error or a completion.
 */
interface Observable<out T> : Disposable {

    fun onStart(block: () -> Unit): Observable<T>

    fun onNext(block: (T) -> Unit): Observable<T>

    fun onError(block: (Exception) -> Unit): Observable<T>

    fun doOnSubscribe(block: () -> Unit): Observable<T> = onStart(block)

    /**
     * The exception is dropped here; block learns only that an error happened.
     */
    fun doOnError(block: () -> Unit): Observable<T> = onError { block() }

    fun subscribeNext(onNextBlock: (T) -> Unit): Disposable

    fun subscribe(onNextBlock: (T) -> Unit, onError: ((Exception) -> Unit)?): Disposable

    fun subscribeWithComplete(
        onNextBlock: (T) -> Unit,
        onError: ((Exception) -> Unit)?,
        onCompleteBlock: (() -> Unit)?,
    ): Disposable
}
