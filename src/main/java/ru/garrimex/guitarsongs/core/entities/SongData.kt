/*
 * Makes a Song passable through a Parcel. writeToParcel writes its fields in a fixed sequence, and
 * the Parcel constructor rebuilds a fresh Song by reading them back in that sequence. CREATOR is
 * the Parcelable entry point, and the nested Guid and edit-data values go through the
 * EntityParcels helpers.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage

/**
 * Parcelable data container for [Song] domain entity.
 */
data class SongData(override val entity: Song) : AndroidParcelable<Song> {

    /**
     * Reads must mirror writeToParcel field for field; adding, removing or reordering a field on
     * one side only shifts every later value. The string reads use !!, so a null string in the
     * parcel throws.
     */
    constructor(parcel: Parcel) : this(Song()) {
        with(entity) {
            setGuid(parcel.readGuid())
            name = parcel.readString()!!
            text = parcel.readString()!!
            comments = parcel.readString()!!
            notation = SongLanguage.fromCode(parcel.readInt())
            delay = parcel.readInt()
            duration = parcel.readInt()
            rating = parcel.readInt()
            qualityMarker = parcel.readInt()
            sender = parcel.readString()!!
            // Booleans travel as 1 or 0; any positive int reads as true.
            isSystem = parcel.readInt() > 0
            isAbusive = parcel.readInt() > 0
            isHidden = parcel.readInt() > 0
            modified = parcel.readLong()
            refGuid = parcel.readGuid()
            // A null edit-data holder throws here, since writeSongExt writes null when sed is
            // null.
            sed = parcel.readSongExt()!!
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(entity) {
            dest.writeGuid(guid)
            dest.writeString(name)
            dest.writeString(text)
            dest.writeString(comments)
            dest.writeInt(notation.code)
            dest.writeInt(delay)
            dest.writeInt(duration)
            dest.writeInt(rating)
            dest.writeInt(qualityMarker)
            dest.writeString(sender)
            dest.writeInt(if (isSystem) 1 else 0)
            dest.writeInt(if (isAbusive) 1 else 0)
            dest.writeInt(if (isHidden) 1 else 0)
            dest.writeLong(modified)
            dest.writeGuid(refGuid)
            dest.writeSongExt(sed)
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SongData> = object : Parcelable.Creator<SongData> {

            override fun createFromParcel(parcel: Parcel): SongData {
                return SongData(parcel)
            }

            override fun newArray(size: Int): Array<SongData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
