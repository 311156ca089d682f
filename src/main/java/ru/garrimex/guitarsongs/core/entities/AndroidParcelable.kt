/*
 * Joins entity holding with Android Parcelable for wrapper classes.
 */
package ru.garrimex.guitarsongs.core.entities

import android.os.Parcelable

interface AndroidParcelable<T>: EntityHolder, Parcelable
