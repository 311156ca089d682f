/*
 * Trims whitespace from both ends, then deletes every remaining carriage-return character.
 */
package ru.garrimex.guitarsongs.converters

fun String.removeCarriageReturns(): String {
    return trim().replace("\r", "")
}
