/*
 * Common base type for drawer holders, letting the adapter return any of them.
 */
package ru.garrimex.guitarsongs.activities.fragments.drawer

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class SidePanelViewHolder(view: View) : RecyclerView.ViewHolder(view)
