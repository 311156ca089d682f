/*
 * Reads an error code from any exception, 999 unless given, and a display message.
 */
package ru.garrimex.guitarsongs.core.error

fun Exception.errorCodeOf(fallback: Int = 999): Int = when (this) {
    is ErrorCodeException -> errorCode
    else -> fallback
}

fun Exception.messageOf(): String =
    this.message ?: this.toString()
