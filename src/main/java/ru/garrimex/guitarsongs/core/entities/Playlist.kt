/*
 * Holds one song's entry in a playlist folder: song and author guids, optionally the loaded Song
 * and GsAuthor objects, a rating, folder id, position number, removal flag and sync time. The song
 * and author setters also fill the matching guid. The require* methods fall back from the stored
 * guid to the object's guid. toSongAuthor carries the shared fields into a SongAuthor and leaves
 * folderId and num behind. Equality and hashing cover all nine fields.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

class Playlist(
    private var guidSong: Guid? = null,
    private var guidAuthor: Guid? = null,
    private var song: Song? = null,
    private var author: GsAuthor? = null,
    private var rating: Int = 0,
    private var folderId: Int = 0,
    private var num: Int = 0,
    private var isRemoved: Boolean = false,
    private var syncTime: Long = 0
) : Named {

    /**
     * Builds the new instance field by field. Song and author go through the Song and GsAuthor
     * constructors that take an instance, while the guids are passed on as they are.
     */
    constructor(proto: Playlist) : this() {
        folderId = proto.folderId
        num = proto.num
        rating = proto.rating
        guidSong = proto.guidSong
        guidAuthor = proto.guidAuthor
        song = proto.song?.let { Song(it) }
        author = proto.author?.let { GsAuthor(it) }
        isRemoved = proto.isRemoved
        syncTime = proto.syncTime
    }

    fun getGuidAuthor(): Guid? = guidAuthor

    fun getGuidSong(): Guid? = guidSong

    fun getNum(): Int = num

    fun getRating(): Int = rating

    fun getSong(): Song? = song

    /**
     * Returns guidSong if set, otherwise the attached song's guid, and throws RuntimeException
     * when both are null.
     */
    fun requireSongGuid() = guidSong ?: song?.guid ?: throw RuntimeException("Song guid == null")

    fun getSyncTime(): Long = syncTime

    fun isRemoved(): Boolean = isRemoved

    fun setAuthor(value: GsAuthor?) {
        author = value
        author?.let { it.guid?.let { guid -> guidAuthor = guid } }
    }

    fun setFolderId(value: Int) {
        folderId = value
    }

    fun setGuidAuthor(value: Guid?) {
        guidAuthor = value
    }

    fun setGuidSong(value: Guid?) {
        guidSong = value
    }

    fun setNum(value: Int) {
        num = value
    }

    fun setRating(value: Int) {
        rating = value
    }

    fun setRemoved(value: Boolean) {
        isRemoved = value
    }

    /**
     * Setting null, or a song whose guid is null, leaves guidSong unchanged, so the stored guid
     * can then differ from the song object.
     */
    fun setSong(value: Song?) {
        song = value
        song?.let { it.guid?.let { guid -> guidSong = guid } }
    }

    fun setSyncTime(value: Long) {
        syncTime = value
    }

    /**
     * folderId and num have no counterpart in SongAuthor and are dropped; by argument position
     * isRemoved becomes deleted and syncTime becomes modified.
     */
    fun toSongAuthor() = SongAuthor(guidSong, guidAuthor, song, author, rating, isRemoved, syncTime)

    fun getAuthor(): GsAuthor? = author

    fun requireAuthorGuid() = guidAuthor ?: author?.guid ?: throw RuntimeException("Author guid == null")

    fun getFolderId(): Int = folderId

    /**
     * Requires song to be set; with no song the !! throws NullPointerException.
     */
    override val name: String get() = song!!.name

    /**
     * Compares all nine fields, so two entries that differ only in syncTime or num are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Playlist

        if (guidSong != other.guidSong) return false
        if (guidAuthor != other.guidAuthor) return false
        if (song != other.song) return false
        if (author != other.author) return false
        if (rating != other.rating) return false
        if (folderId != other.folderId) return false
        if (num != other.num) return false
        if (isRemoved != other.isRemoved) return false
        if (syncTime != other.syncTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = guidSong?.hashCode() ?: 0
        result = 31 * result + (guidAuthor?.hashCode() ?: 0)
        result = 31 * result + (song?.hashCode() ?: 0)
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + rating
        result = 31 * result + folderId
        result = 31 * result + num
        result = 31 * result + isRemoved.hashCode()
        result = 31 * result + syncTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "GsPlaylist(guidSong=$guidSong, guidAuthor=$guidAuthor, _song=$song, _author=$author, rating=$rating, folderId=$folderId, num=$num, isRemoved=$isRemoved, syncTime=$syncTime)"
    }


}
