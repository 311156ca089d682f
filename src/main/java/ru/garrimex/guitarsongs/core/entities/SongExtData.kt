/*
 * Makes a SongEditData passable through a Parcel the same way SongData does: fields are written in
 * a fixed sequence and read back into a fresh SongEditData in that sequence. SongData nests it
 * through writeSongExt and readSongExt.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable
import ru.garrimex.guitarsongs.core.utils.boolToInt

/**
 * Parcelable data container for [SongEditData] domain entity.
 */
data class SongExtData(override val entity: SongEditData) : AndroidParcelable<SongEditData> {

    /**
     * The read sequence must match writeToParcel exactly; the guid may be null, but a null
     * audioLink or notes string makes the !! throw.
     */
    constructor(parcel: Parcel) : this(SongEditData()) {
        with(entity) {
            guid = parcel.readGuid()
            isFav = parcel.readInt() > 0
            duration = parcel.readInt()
            fontSize = parcel.readInt()
            audioLink = parcel.readString()!!
            myRating = parcel.readInt()
            transposeNum = parcel.readInt()
            metronomePeriod = parcel.readInt()
            notes = parcel.readString()!!
            syncTime = parcel.readLong()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(entity) {
            dest.writeGuid(guid)
            // isFav is read back with a > 0 test in the constructor, so boolToInt must give a
            // positive value for true.
            dest.writeInt(boolToInt(isFav))
            dest.writeInt(duration)
            dest.writeInt(fontSize)
            dest.writeString(audioLink)
            dest.writeInt(myRating)
            dest.writeInt(transposeNum)
            dest.writeInt(metronomePeriod)
            dest.writeString(notes)
            dest.writeLong(syncTime)
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SongExtData> = object : Parcelable.Creator<SongExtData> {

            override fun createFromParcel(parcel: Parcel): SongExtData {
                return SongExtData(parcel)
            }

            override fun newArray(size: Int): Array<SongExtData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
