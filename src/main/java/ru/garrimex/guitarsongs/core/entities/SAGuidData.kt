/*
 * Carries a pair of song and author guids through an Android Parcel, song guid first, author guid
 * second.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable

data class SAGuidData(override val entity: SongAuthorGuid) : AndroidParcelable<SongAuthorGuid> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.apply {
            EntityParcels.writeGuid(dest, songGuid)
            EntityParcels.writeGuid(dest, authorGuid)
        }
    }
    /**
     * Arguments are read left to right, so the first guid becomes the song guid; either one
     * reading as null makes the !! throw.
     */
    constructor(parcel: Parcel): this(SongAuthorGuid(
        EntityParcels.readGuid(parcel)!!,
        EntityParcels.readGuid(parcel)!!
    ))

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SAGuidData> = object : Parcelable.Creator<SAGuidData> {
            override fun createFromParcel(parcel: Parcel): SAGuidData = SAGuidData(parcel)

            override fun newArray(size: Int): Array<SAGuidData?> = arrayOfNulls(size)
        }
    }
}
