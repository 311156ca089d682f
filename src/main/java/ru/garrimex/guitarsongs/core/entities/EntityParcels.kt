/*
 * Moves Guid, author, song and song-edit values in and out of a Parcel by wrapping each in its
 * Parcelable holder, and wraps other entities as EntityHolder. Each writer stores either the
 * holder or null, and the matching reader unwraps the holder, so readers must run in the same
 * order as the writers. The EntityParcels object forwards to these same extensions.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Build
import android.os.Parcel
import ru.garrimex.guitarsongs.core.Guid

@Suppress("DEPRECATION")
fun Parcel.readAuthor(): GsAuthor? {
    // From API 33 (TIRAMISU) the class-typed readParcelable overload is used; older versions fall
    // back to the deprecated untyped one, hence the suppression on the function.
    val authorData: AuthorData? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) readParcelable(
        AuthorData::class.java.classLoader,
        AuthorData::class.java,
    ) else readParcelable(AuthorData::class.java.classLoader)

    // A null written by writeAuthor comes back as null here rather than as an empty author.
    return authorData?.entity
}

fun Parcel.writeAuthor(author: GsAuthor?) {
    // A null author writes only a null marker, which readAuthor turns back into null; non-null
    // authors go through AuthorData's own writing.
    @Suppress("DEPRECATION") writeParcelable(if (author != null) AuthorData(author) else null, 1)
}

@Suppress("DEPRECATION")
fun Parcel.readGuid(): Guid? {
    val guidData: GuidData? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) readParcelable(
        GuidData::class.java.classLoader, GuidData::class.java,
    ) else readParcelable(GuidData::class.java.classLoader)

    return guidData?.entity
}

fun Parcel.writeGuid(guid: Guid?) {
    @Suppress("DEPRECATION") writeParcelable(if (guid != null) GuidData(guid) else null, 1)
}

@Suppress("DEPRECATION")
fun Parcel.readSongExt(): SongEditData? {
    val sedData: SongExtData? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) readParcelable(
        SongExtData::class.java.classLoader,
        SongExtData::class.java,
    ) else readParcelable(SongExtData::class.java.classLoader)

    return sedData?.entity
}

fun Parcel.writeSongExt(sed: SongEditData?) {
    @Suppress("DEPRECATION") writeParcelable(if (sed != null) SongExtData(sed) else null, 1)
}

@Suppress("DEPRECATION")
fun Parcel.readSongData(): Song? {
    val songData: SongData? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) readParcelable(
        SongData::class.java.classLoader,
        SongData::class.java,
    ) else readParcelable(SongData::class.java.classLoader)

    return songData?.entity
}

fun Parcel.writeSongData(song: Song?) {
    @Suppress("DEPRECATION") writeParcelable(if (song != null) SongData(song) else null, 1)
}


/** Wrapping functions */

fun GsAuthor.wrapAuthor(): EntityHolder = AuthorData(this)
/**
 * Each wrapper builds the holder type that matches its receiver, so callers can treat different
 * entities as one EntityHolder.
 */
fun SongAuthor.wrapConnection(): EntityHolder = SAConnection(this)
fun SongAuthorGuid.wrapSongAuthorGuid(): EntityHolder = SAGuidData(this)
fun SongListKey.wrapShareItems(): EntityHolder = ShareItemsData(this)
fun GsNews.wrapNews(): EntityHolder = NewsData(this)
fun GsFolder.wrapFolder(): EntityHolder = FolderData(this)
fun GsLanguage.wrapLanguage(): EntityHolder = LanguageData(this)

/**
 * The same readers, writers and wrappers for callers that name them through EntityParcels.
 */
object EntityParcels {
    // Every member delegates to the extension of the same name, so both call styles read and write
    // identical parcel data.
    fun writeGuid(parcel: Parcel, guid: Guid?) = parcel.writeGuid(guid)
    fun readGuid(parcel: Parcel): Guid? = parcel.readGuid()
    fun writeSongData(parcel: Parcel, song: Song?) = parcel.writeSongData(song)
    fun readSongData(parcel: Parcel): Song? = parcel.readSongData()
    fun writeAuthor(parcel: Parcel, author: GsAuthor?) = parcel.writeAuthor(author)
    fun readAuthor(parcel: Parcel): GsAuthor? = parcel.readAuthor()
    fun wrapAuthor(author: GsAuthor): EntityHolder = author.wrapAuthor()
    fun wrapConnection(sa: SongAuthor): EntityHolder = sa.wrapConnection()
    fun wrapSongAuthorGuid(sag: SongAuthorGuid): EntityHolder = sag.wrapSongAuthorGuid()
    fun wrapShareItems(items: SongListKey): EntityHolder = items.wrapShareItems()
    fun wrapFolder(folder: GsFolder): EntityHolder = folder.wrapFolder()
    fun wrapLanguage(language: GsLanguage): EntityHolder = language.wrapLanguage()
}
