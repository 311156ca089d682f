/*
 * Property delegate that reads and writes an EditText's selection as a (start, end) pair, fetching
 * the view through viewGetter on each access.
 */
package ru.garrimex.guitarsongs.core.utils

import android.widget.EditText
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class TextSelectionProperty(private val viewGetter: () -> EditText?) : ReadWriteProperty<Any, Pair<Int, Int>> {
    override fun getValue(
        thisRef: Any,
        property: KProperty<*>
    ): Pair<Int, Int> {
        // The view must exist when the property is accessed; a null from viewGetter throws.
        val view = viewGetter()!!
        return Pair(view.selectionStart, view.selectionEnd)
    }

    override fun setValue(
        thisRef: Any,
        property: KProperty<*>,
        value: Pair<Int, Int>
    ) {
        viewGetter()!!.setSelection(value.first, value.second)
    }

}
