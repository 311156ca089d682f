/*
 * Property delegate that exposes a TextView's text as a String, looking the view up through
 * viewGetter on every get and set; a null view throws.
 */
package ru.garrimex.guitarsongs.core.utils

import android.widget.TextView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class TextViewStringProperty(private val viewGetter: () -> TextView?) : ReadWriteProperty<Any, String> {
    override fun getValue(
        thisRef: Any,
        property: KProperty<*>
    ): String {
        return viewGetter()!!.text.toString()
    }

    override fun setValue(
        thisRef: Any,
        property: KProperty<*>,
        value: String
    ) {
        viewGetter()!!.text = value
    }

}
