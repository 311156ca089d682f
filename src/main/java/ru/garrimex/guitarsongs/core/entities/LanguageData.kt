/*
 * Wraps a GsLanguage for Android Parcel transport: its id, sign, English and local names and
 * removed flag are written in that order and read back in the same order into a new GsLanguage.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable
import ru.garrimex.guitarsongs.core.utils.boolToInt

data class LanguageData(override val entity: GsLanguage) : AndroidParcelable<GsLanguage> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.apply {
            dest.writeInt(id)
            dest.writeString(sign)
            dest.writeString(nameEng)
            dest.writeString(nameLoc)
            dest.writeInt(boolToInt(isRemoved))
        }
    }

    constructor(parcel: Parcel) : this(GsLanguage()) {
        entity.apply {
            id = parcel.readInt()
            // Each of the three strings is read with !!, so a null written for any of them throws
            // here rather than leaving a null field.
            sign = parcel.readString()!!
            nameEng = parcel.readString()!!
            nameLoc = parcel.readString()!!
            isRemoved = parcel.readInt() > 0
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LanguageData> = object : Parcelable.Creator<LanguageData> {
            override fun createFromParcel(parcel: Parcel): LanguageData = LanguageData(parcel)

            override fun newArray(size: Int): Array<LanguageData?> = arrayOfNulls(size)
        }
    }
}
