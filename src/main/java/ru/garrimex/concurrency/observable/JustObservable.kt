package ru.garrimex.concurrency.observable

/**
 * Holds one ready value; every subscriber gets it followed by completion.
 */
class JustObservable<T>(value: T) : AbstractObservable<T>() {

    init {
        setValueSilently(value)
    }
}
