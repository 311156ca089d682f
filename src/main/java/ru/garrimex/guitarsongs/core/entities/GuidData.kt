/*
 * Carries a Guid through an Android Parcel as two longs, most significant bits first, then least
 * significant bits.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable
import ru.garrimex.guitarsongs.core.Guid

data class GuidData(override val entity: Guid) : AndroidParcelable<Guid> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.apply {
            dest.writeLong(mostSignificantBits)
            dest.writeLong(leastSignificantBits)
        }
    }

    constructor(parcel: Parcel) : this(parcel.readGuid())

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuidData> = object : Parcelable.Creator<GuidData> {

            override fun createFromParcel(parcel: Parcel): GuidData = GuidData(parcel)

            override fun newArray(size: Int): Array<GuidData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Kotlin evaluates arguments left to right, so the first long read fills Guid's first
         * constructor parameter; this matches the write order only while that parameter is the
         * most significant half.
         */
        private fun Parcel.readGuid() = Guid(readLong(), readLong())
    }
}
