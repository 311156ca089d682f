/*
 * Immutable pair of two strings, compared and hashed by value.
 */
package ru.garrimex.guitarsongs.core.model

data class HttpClientParam(val first: String, val second: String)
