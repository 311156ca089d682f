/*
 * Keeps the row's txtTitle TextView, looked up once at construction, alongside the base holder's
 * callbacks.
 */
package ru.garrimex.guitarsongs.activities.base

import android.view.View
import android.widget.TextView
import ru.garrimex.guitarsongs.R

class TextViewHolder(view: View, observer: ItemViewHolder.ItemCallbacks) : ItemViewHolder(view, observer) {
    val titleView: TextView = view.findViewById(R.id.txtTitle)
}
