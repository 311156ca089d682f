/*
 * Wraps a GsAuthor so it can be passed through an Android Parcel: writeToParcel writes its guid,
 * name, language id, three flags and modified time, and the Parcel constructor reads them back in
 * the same order into a fresh GsAuthor. CREATOR lets Android rebuild instances from a Parcel.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable

data class AuthorData(override val entity: GsAuthor) : AndroidParcelable<GsAuthor> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.apply {
            EntityParcels.writeGuid(dest, guid)
            dest.writeString(name)
            dest.writeInt(langId)
            dest.writeInt(if (isSystem) 1 else 0)
            dest.writeInt(if (isAbusive) 1 else 0)
            dest.writeInt(if (isHidden) 1 else 0)
            dest.writeLong(modified)
        }
    }
    /**
     * Reads must stay in the write order above; a null name written to the Parcel makes the !!
     * throw here.
     */
    constructor(parcel: Parcel): this(GsAuthor()) {
        entity.apply {
            guid = EntityParcels.readGuid(parcel)
            name = parcel.readString()!!
            langId = parcel.readInt()
            isSystem = parcel.readInt() > 0
            isAbusive = parcel.readInt() > 0
            isHidden = parcel.readInt() > 0
            modified = parcel.readLong()
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthorData> = object : Parcelable.Creator<AuthorData> {
            override fun createFromParcel(parcel: Parcel): AuthorData = AuthorData(parcel)

            override fun newArray(size: Int): Array<AuthorData?> = arrayOfNulls(size)
        }
    }
}
