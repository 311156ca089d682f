/*
 * Flips a Boolean subject, treating null as false, and emits the result.
 */
package ru.garrimex.concurrency.observable

fun ObservableSubject<Boolean>.toggleBoolean() {
    val b: Boolean = this.value as Boolean? ?: false

    set(!b)

}
