/*
 * Helpers for whole-second Unix time, zero-padded hexadecimal Unicode escapes and UTF-8 URL
 * encoding.
 */
package ru.garrimex.guitarsongs.core.utils

import java.net.URLEncoder

fun currentUnixTime(): Int
{
    return (System.currentTimeMillis() / 1000).toInt()
}

fun toUnicodeEscape(value: Int, width: Int): String = "\\u%0${width}x".format( value )

fun String.urlEncode(): String = URLEncoder.encode( this, "UTF-8" )
