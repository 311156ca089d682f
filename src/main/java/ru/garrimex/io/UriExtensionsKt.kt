/*
 * Gives Uri a decoded view, building a new DecodedUri on each read.
 */
package ru.garrimex.io

import android.net.Uri

val Uri.decoded: DecodedUri
    get() = DecodedUri(this)
