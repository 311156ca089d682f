/*
 * Parcels only adId, so a BridgeParcel read back from a parcel always has a null bridge. The
 * bridge reference survives only on the instance that was constructed directly.
 */
package com.velvovik.adapters.google.core

import android.os.Parcel
import android.os.Parcelable

class BridgeParcel(
    val adId: Int,
    val bridge: GoogleBannerBridge?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(adId)
    }

    companion object CREATOR : Parcelable.Creator<BridgeParcel> {
        override fun createFromParcel(parcel: Parcel): BridgeParcel {
            return BridgeParcel(parcel.readInt(), null)
        }

        override fun newArray(size: Int): Array<BridgeParcel?> {
            return arrayOfNulls(size)
        }
    }

}
