/*
 * Wraps a SongAuthor link for Android Parcel transport. The writer emits rating, song and author
 * guids, the song data, which may be null, the author, the deleted flag and the modified time; the
 * Parcel constructor replays the same sequence through the entity's setters. Nested guids, song
 * and author go through EntityParcels helpers, so both sides must use matching helpers in matching
 * order.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable

data class SAConnection(override val entity: SongAuthor) : AndroidParcelable<SongAuthor> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.apply {
            dest.writeInt(getRating())
            EntityParcels.writeGuid(dest, getSongGuid())
            EntityParcels.writeGuid(dest, getAuthorGuid())
            EntityParcels.writeSongData(dest, getSongOrNull())
            EntityParcels.writeAuthor(dest, getAuthor())
            dest.writeInt(if (isDeleted()) 1 else 0)
            dest.writeLong(getModified())
        }
    }
    constructor(parcel: Parcel): this(SongAuthor()) {
        entity.apply {
            setRating(parcel.readInt())
            setSongGuid(EntityParcels.readGuid(parcel))
            setAuthorGuid(EntityParcels.readGuid(parcel))
            setSong(EntityParcels.readSongData(parcel))
            setAuthor(EntityParcels.readAuthor(parcel))
            setDeleted(parcel.readInt() > 0)
            setModified(parcel.readLong())
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SAConnection> = object : Parcelable.Creator<SAConnection> {
            override fun createFromParcel(parcel: Parcel): SAConnection = SAConnection(parcel)

            override fun newArray(size: Int): Array<SAConnection?> = arrayOfNulls(size)
        }
    }
}
