/*
 * Parcels a SongListKey by writing an int tag for its variant followed by that variant's own
 * payload; the Parcel constructor reads the tag and rebuilds the matching variant. Guid lists are
 * framed as a count followed by that many guids, and the companion's private Parcel extensions
 * read them back.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.utils.boolToInt

data class ShareItemsData(override val entity: SongListKey) : AndroidParcelable<SongListKey> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        when(entity) {
            is SongListKey.Empty -> {
                dest.writeInt(0)
            }
            is SongListKey.Favourites -> {
                dest.writeInt(5)
            }
            is SongListKey.MainList -> {
                // For example, two song-author pairs write 1, then 2, then four guids alternating
                // song and author.
                dest.writeInt(1)
                entity.guids.apply {
                    dest.writeInt(size)
                    forEach {
                        EntityParcels.writeGuid(dest, it.songGuid)
                        EntityParcels.writeGuid(dest, it.authorGuid)
                    }
                }
            }
            is SongListKey.MySongs -> {
                dest.writeInt(6)
                dest.writeInt(boolToInt(entity.withOwn))
            }
            is SongListKey.Playlist -> {
                dest.writeInt(2)
                // writeIntArray carries its own length, which createIntArray reads back.
                dest.writeIntArray(entity.ids.toIntArray())
            }
            is SongListKey.TypedList -> {
                dest.writeInt(3)
                // Stored by toString and rebuilt by valueOf, so this works while toString returns
                // the constant's name; any other text makes valueOf throw.
                dest.writeString(entity.type.toString())
                entity.guids.apply {
                    dest.writeInt(size)
                    forEach {
                        EntityParcels.writeGuid(dest, it)
                    }
                }
            }
        }
    }
    constructor(parcel: Parcel): this(parcel.readInt().let { type ->
        when(type) {
            // Tags not listed, such as 4, become Empty without reading any further data.
            0 -> SongListKey.Empty
            1 -> SongListKey.MainList(parcel.readSaGuids())
            2 -> SongListKey.Playlist(parcel.createIntArray()!!.toList())
            3 -> SongListKey.TypedList(LibrarySection.valueOf(parcel.readString()!!), parcel.readGuids())
            5 -> SongListKey.Favourites
            6 -> SongListKey.MySongs(parcel.readInt() > 0)
            else -> SongListKey.Empty
        }
    })

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareItemsData> = object : Parcelable.Creator<ShareItemsData> {
            override fun createFromParcel(parcel: Parcel): ShareItemsData = ShareItemsData(parcel)

            override fun newArray(size: Int): Array<ShareItemsData?> = arrayOfNulls(size)
        }

        private fun Parcel.readSaGuids(): List<SongAuthorGuid> {
            // The count is read first; zero or a negative count yields an empty list, and each
            // step reads the song guid, then the author guid.
            return (0 until readInt())
                .map { SongAuthorGuid(
                    EntityParcels.readGuid(this)!!,
                    EntityParcels.readGuid(this)!!
                ) }
        }

        private fun Parcel.readGuids(): List<Guid> {
            return (0 until readInt())
                .map { EntityParcels.readGuid(this)!! }
        }
    }
}
