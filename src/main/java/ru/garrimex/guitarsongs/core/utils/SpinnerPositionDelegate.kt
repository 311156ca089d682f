/*
 * Exposes a Spinner's selected position as an Int property delegate, calling viewGetter on every
 * read and write, so the Spinner must be present then or the !! throws.
 */
package ru.garrimex.guitarsongs.core.utils

import android.widget.Spinner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SpinnerPositionDelegate(
    private val viewGetter: () -> Spinner?
) : ReadWriteProperty<Any, Int> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Int =
        viewGetter()!!.selectedItemPosition

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) =
        viewGetter()!!.setSelection(value)
}
