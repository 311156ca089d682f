package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable

data class SAConnection(override val entity: SongAuthor) : AndroidParcelable<SongAuthor> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.apply {
            dest.writeInt(rating)
            EntityParcels.writeGuid(dest, songGuid)
            EntityParcels.writeGuid(dest, authorGuid)
            // The nested song and author layouts become part of this parcel, so changing them
            // changes this format too.
            EntityParcels.writeSongData(dest, song)
            EntityParcels.writeAuthor(dest, author)
            dest.writeInt(if (isDeleted) 1 else 0)
            dest.writeLong(modified)
        }
    }
    /**
     * Reads in write order; rating comes first, and the nested song and author must be read with
     * their matching EntityParcels readers.
     */
    constructor(parcel: Parcel): this(SongAuthor()) {
        entity.apply {
            rating = parcel.readInt()
            songGuid = EntityParcels.readGuid(parcel)
            authorGuid = EntityParcels.readGuid(parcel)
            song = EntityParcels.readSongData(parcel)
            author = EntityParcels.readAuthor(parcel)
            isDeleted = parcel.readInt() > 0
            modified = parcel.readLong()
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
