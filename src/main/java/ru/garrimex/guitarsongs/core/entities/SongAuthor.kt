/*
 * Links a song to an author with a rating, a deletion flag and a modification time, keeping both
 * guids alongside optional loaded Song and GsAuthor objects. The song and author setters also
 * update the matching guid when the object has one. The require* methods prefer the stored guid
 * and fall back to the object's guid. A shared sentinel from getEmpty marks the empty link.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

class SongAuthor(
    private var guidSong: Guid? = null,
    private var guidAuthor: Guid? = null,
    private var song: Song? = null,
    private var author: GsAuthor? = null,
    private var rating: Int = 0,
    private var deleted: Boolean = false,
    private var modified: Long = 0
) : BookmarkableItem, SongHolder {


    /**
     * Takes both guids from the given objects and builds new Song and GsAuthor objects from them;
     * rating, deleted and modified keep their defaults of 0, false and 0.
     */
    constructor(song: Song, author: GsAuthor) : this(
        song.guid,
        author.guid,
        Song(song),
        GsAuthor(author)
    )

    /**
     * Author-only link: guidSong and song stay null, so requireSongGuid and toPair throw until a
     * song is set.
     */
    constructor(author: GsAuthor) : this() {
        guidAuthor = author.guid
        this.author = GsAuthor(author)
    }

    constructor(proto: SongAuthor) : this() {
        rating = proto.rating
        guidSong = proto.guidSong
        guidAuthor = proto.guidAuthor
        song = proto.song?.let {Song(it)}
        author = proto.author?.let {GsAuthor(it)}
        deleted = proto.deleted
        modified = proto.modified
    }

    fun getAuthor(): GsAuthor? {
        return author
    }

    fun requireAuthorGuid() = guidAuthor ?: author?.guid ?: throw RuntimeException("Author guid == null")

    /**
     * Throws RuntimeException if either guid cannot be resolved from the stored guid or the
     * attached object.
     */
    fun toPair() = SongAuthorGuid(requireSongGuid(), requireAuthorGuid())


    fun getAuthorGuid(): Guid? = guidAuthor

    /**
     * Requires an attached author; when author is null the !! throws NullPointerException.
     */
    override fun getInfo() = getAuthor()!!

    override val name: String get() = song?.name ?: ""

    fun getSongGuid(): Guid? = guidSong

    fun getModified(): Long = modified

    fun getRating(): Int = rating

    fun getSongOrNull(): Song? = song

    fun requireSongGuid() = guidSong ?: song?.guid ?: throw RuntimeException("Song guid == null")

    fun isDeleted(): Boolean = deleted

    /**
     * Unlike copy(), this rebuilds song through the Song constructor and author through
     * GsAuthor.copy instead of reusing the other instance's objects.
     */
    fun copyFrom(other: SongAuthor) {
        guidSong = other.guidSong
        guidAuthor = other.guidAuthor
        song = other.song?.let { Song(it) }
        author = other.author?.copy()
        rating = other.rating
        deleted = other.deleted
        modified = other.modified
    }

    fun setAuthor(value: GsAuthor?) {
        author = value
        author?.guid?.let { guidAuthor = it }
    }

    fun setDeleted(value: Boolean) {
        deleted = value
    }

    fun setAuthorGuid(value: Guid?) {
        guidAuthor = value
    }

    fun setSongGuid(value: Guid?) {
        guidSong = value
    }

    fun setModified(value: Long) {
        modified = value
    }

    fun setRating(value: Int) {
        rating = value
    }

    fun setSong(value: Song?) {
        song = value
        song?.guid?.let { guidSong = it }
    }

    /**
     * Passes the current song and author references into the new instance unchanged, so both
     * instances point to the same Song and GsAuthor unless new ones are given.
     */
    fun copy(
        guidSong: Guid? = this.guidSong,
        guidAuthor: Guid? = this.guidAuthor,
        song: Song? = this.song,
        author: GsAuthor? = this.author,
        rating: Int = this.rating,
        deleted: Boolean = this.deleted,
        modified: Long = this.modified
    ) = SongAuthor(guidSong, guidAuthor, song, author, rating, deleted, modified)

    override val isSystem: Boolean get() = song!!.isSystem

    override fun getSong(): Song? = getSongOrNull()

    override fun toString(): String {
        return "GsSa(guidSong=$guidSong, guidAuthor=$guidAuthor, _song=$song, _author=$author, rating=$rating, isDeleted=$deleted, modified=$modified)"
    }

    override fun hashCode(): Int {
        var result = guidSong?.hashCode() ?: 0
        result = 31 * result + (guidAuthor?.hashCode() ?: 0)
        result = 31 * result + (song?.hashCode() ?: 0)
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + rating
        result = 31 * result + deleted.hashCode()
        result = 31 * result + modified.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SongAuthor

        if (guidSong != other.guidSong) return false
        if (guidAuthor != other.guidAuthor) return false
        if (song != other.song) return false
        if (author != other.author) return false
        if (rating != other.rating) return false
        if (deleted != other.deleted) return false
        if (modified != other.modified) return false

        return true
    }

    /**
     * EMPTY is one shared instance with two fixed guids and defaults for every other field;
     * getEmpty returns that same object on every call.
     */
    companion object {
        private val EMPTY = SongAuthor(Guid("60576416-557f-4d6c-9634-744705c31c85"),
            Guid("0479eb25-71f8-49bd-9814-f77c581ed951"))

        fun getEmpty() = EMPTY
    }


}
