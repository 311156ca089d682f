/*
 * Parcels an AccordTransposer as its input notation code and its user notation code. Its key is
 * added as an int only when the user notation is EPro. readEntity must read these values in
 * exactly the order writeToParcel writes them, because a Parcel stores no field names.
 */
package ru.garrimex.guitarsongs.core.model.bundle.parcelable

import android.os.Parcel
import android.os.Parcelable
import ru.garrimex.guitarsongs.core.entities.AndroidParcelable
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.utils.AccordTransposer

class AccordTransposerData(override val entity: AccordTransposer): AndroidParcelable<AccordTransposer> {
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<AccordTransposerData> = object: Parcelable.Creator<AccordTransposerData> {
			override fun createFromParcel(parcel: Parcel): AccordTransposerData = AccordTransposerData(parcel)

			override fun newArray(size: Int): Array<AccordTransposerData?> = arrayOfNulls(size)
		}
	}

	private constructor(parcel: Parcel): this(
		entity = readEntity(parcel)
	)

	override fun writeToParcel(dest: Parcel, flags: Int) = with(entity) {
		dest.writeInt(inputNotation.code)
		dest.writeInt(userNotation.code)
		// For any other notation only two ints are written, so reading them back gives the key ' '
		// whatever it held before.
		if (userNotation == SongLanguage.EPro) {
			dest.writeInt(key.code)
		}
	}

	override fun describeContents(): Int = 0
}

private fun readEntity(parcel: Parcel): AccordTransposer = with(parcel) {
	val inputNotation = SongLanguage.fromCode(readInt())
	val userNotation = SongLanguage.fromCode(readInt())
	AccordTransposer(
		inputNotation = inputNotation,
		userNotation = userNotation,
		// The key is only written for the EPro notation
		key = if (userNotation == SongLanguage.EPro) {
			Char(readInt())
		} else {
			' '
		}
	)
}
