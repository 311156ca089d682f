/*
 * Holds one titled URL linked to a song by songGuid, with an id defaulting to -1, a modified
 * timestamp and an isDeleted flag. As a plain class it gets no generated equality, so equals,
 * hashCode and toString are written out over all six properties.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

class SongUrl(
    var id: Int = -1,
    var songGuid: Guid? = null,
    var modified: Long = 0,
    var title: String = "",
    var url: String = "",
    var isDeleted: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongUrl) return false

        if (id != other.id) return false
        if (songGuid != other.songGuid) return false
        if (modified != other.modified) return false
        if (title != other.title) return false
        if (url != other.url) return false
        if (isDeleted != other.isDeleted) return false

        return true
    }

    override fun hashCode(): Int {
        // Seeds the hash with id, then folds in each other field as 31 * result plus its hash,
        // with a null songGuid counting as 0.
        var result = id
        result = 31 * result + (songGuid?.hashCode() ?: 0)
        result = 31 * result + modified.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + isDeleted.hashCode()
        return result
    }

    override fun toString(): String {
        return "GsUrl(id=$id, songGuid=$songGuid, modified=$modified, title=$title, url=$url, isDeleted=$isDeleted)"
    }
}
