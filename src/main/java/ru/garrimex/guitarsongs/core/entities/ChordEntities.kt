package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.model.bundle.parcelable.ChordData
import ru.garrimex.guitarsongs.core.utils.Chord

/**
 * Wrapping functions
 */

fun Chord.wrapChord() : EntityHolder = ChordData(this)
