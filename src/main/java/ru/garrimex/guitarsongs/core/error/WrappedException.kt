/*
 * Open exception base passing an optional message and cause to Exception.
 */
package ru.garrimex.guitarsongs.core.error

open class WrappedException(message: String?, cause:Throwable? = null) : Exception(message, cause)
