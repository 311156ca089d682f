package ru.garrimex.guitarsongs.core.server

/**
 * Keys of the accord layouts in a server object, "al0" to "al14": the form the accords are
 * uploaded in, one per layout column of the accord table.
 */
internal object OptionalKeys {
    private val KEYS = Array(15) { "al$it" }

    fun keys(): Array<String> = KEYS
}
