/*
 * Wraps a GsFolder for Android Parcel transport, writing id, name, sync time, the virtual and
 * removed flags and the item count, then reading them back in that order into a new GsFolder.
 * CREATOR is the hook Android uses to rebuild it.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable
import ru.garrimex.guitarsongs.core.utils.boolToInt

data class FolderData(override val entity: GsFolder) : AndroidParcelable<GsFolder> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.apply {
            dest.writeInt(id)
            dest.writeString(name)
            dest.writeLong(syncTime)
            dest.writeInt(if (isVirtual) 1 else 0)
            dest.writeInt(boolToInt(isRemoved))
            dest.writeInt(count)
        }
    }
    constructor(parcel: Parcel): this(GsFolder()) {
        entity.apply {
            id = parcel.readInt()
            name = parcel.readString()!!
            syncTime = parcel.readLong()
            // Flags are stored as 1 or 0, but any positive int reads back as true and zero or
            // negative as false.
            isVirtual = parcel.readInt() > 0
            isRemoved = parcel.readInt() > 0
            count = parcel.readInt()
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FolderData> = object : Parcelable.Creator<FolderData> {
            override fun createFromParcel(parcel: Parcel): FolderData = FolderData(parcel)
            override fun newArray(size: Int): Array<FolderData?> = arrayOfNulls(size)
        }
    }
}
