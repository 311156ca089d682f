/*
 * Parcels a Chord as its shift, its chord type code, its symbol string and a nested
 * AccordTransposerData for its transposer. readChord rebuilds the Chord by reading them in that
 * same order. The transposer goes through its own Parcelable, so its conditional key field stays
 * inside that nested record.
 */
package ru.garrimex.guitarsongs.core.model.bundle.parcelable

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import ru.garrimex.guitarsongs.core.entities.AndroidParcelable
import ru.garrimex.guitarsongs.core.utils.Chord

class ChordData(override val entity: Chord): AndroidParcelable<Chord> {
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<ChordData> = object: Parcelable.Creator<ChordData> {
			override fun createFromParcel(parcel: Parcel): ChordData = ChordData(parcel)

			override fun newArray(size: Int): Array<ChordData?> = arrayOfNulls(size)
		}
	}

	constructor(parcel: Parcel): this(
		entity = readChord(parcel),
	)

	override fun writeToParcel(dest: Parcel, flags: Int) = with(entity) {
		dest.writeInt(shift)
		dest.writeInt(chordType.getCode())
		dest.writeString(symbol)
		dest.writeParcelable(AccordTransposerData(transposer), Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
	}

	override fun describeContents(): Int = 0
}

private fun readChord(parcel: Parcel): Chord = with(parcel) {
	val shift = readInt()
	val type = Chord.ChordType.fromCode(readInt())
	val symbol = readString()!!
	// The class loader of AccordTransposerData lets the parcel find that class's CREATOR when it
	// unparcels the nested record.
	val classLoader = AccordTransposerData::class.java.classLoader
	// The typed readParcelable overload exists only since API 33
	val transposer = if (Build.VERSION.SDK_INT >= 33) {
		readParcelable(classLoader, AccordTransposerData::class.java)
	} else {
		@Suppress("DEPRECATION")
		readParcelable<AccordTransposerData>(classLoader)
	}
	// If the nested transposer reads back as null, the !! throws here instead of building a Chord
	// without one.
	Chord(
		transposer = transposer!!.entity,
		_shift = shift,
		type = type,
		name = symbol
	)
}
