/*
 * Pairs a sender name with a song count, as a mutable value whose equality and hashing use both
 * fields.
 */
package ru.garrimex.guitarsongs.core.entities

class Sender(private var name: String = "", private var songsCount: Int = 0) {
    fun getName(): String = name

    fun getSongsCount(): Int = songsCount

    fun setName(value: String) {
        name = value
    }

    fun setSongsCount(value: Int) {
        songsCount = value
    }

    /**
     * Two senders are equal only when both name and count match; the defaults are an empty name
     * and a count of 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Sender

        if (name != other.name) return false
        if (songsCount != other.songsCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + songsCount
        return result
    }

    override fun toString(): String {
        return "GsSender(name=$name, songsCount=$songsCount)"
    }


}
