package ru.garrimex.concurrency.observable

fun ObservableSubject.toggleBoolean() {
    // Null counts as false; a non-Boolean value throws ClassCastException.
    val b: Boolean = this.value as Boolean? ?: false

    emitValue(!b)

}
