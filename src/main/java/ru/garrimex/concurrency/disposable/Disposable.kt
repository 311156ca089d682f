package ru.garrimex.concurrency.disposable

/**
 * A subscription or source that can be released; releasing twice is harmless.
 */
interface Disposable {
    fun dispose()

    fun isDisposed(): Boolean
}
