/*
 * Wraps a GsNews for Android Parcel transport, writing group id, text, two URLs, the read flag and
 * language id, then reading them back in that exact order into a new GsNews.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcel
import android.os.Parcelable

data class NewsData(override val entity: GsNews) : AndroidParcelable<GsNews> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.apply {
            dest.writeInt(groupId)
            dest.writeString(text)
            dest.writeString(url1)
            dest.writeString(url2)
            dest.writeInt(if (isReaded) 1 else 0)
            dest.writeInt(langId)
        }
    }

    constructor(parcel: Parcel) : this(GsNews()) {
        entity.apply {
            groupId = parcel.readInt()
            // A null text or URL in the Parcel makes these !! reads throw.
            text = parcel.readString()!!
            url1 = parcel.readString()!!
            url2 = parcel.readString()!!
            // Written as 1 or 0; any positive value is taken as read, zero or negative as not
            // read.
            isReaded = parcel.readInt() > 0
            langId = parcel.readInt()
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsData> = object : Parcelable.Creator<NewsData> {
            override fun createFromParcel(parcel: Parcel): NewsData = NewsData(parcel)

            override fun newArray(size: Int): Array<NewsData?> = arrayOfNulls(size)
        }
    }
}
