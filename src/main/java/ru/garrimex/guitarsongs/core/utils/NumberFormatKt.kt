/*
 * Formats hundredths with two decimals, so 1234 gives 12.34, using the default locale.
 */
package ru.garrimex.guitarsongs.core.utils

fun Int.formatHundredths(): String = "%.2f".format(this / 100.0)
