/*
 * Drawer divider row: inflates its layout unattached to the parent and binds no data.
 */
package ru.garrimex.guitarsongs.activities.fragments.drawer

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.garrimex.guitarsongs.LayoutIds

class DividerViewHolder(inflater: LayoutInflater, parent: ViewGroup) : SidePanelViewHolder(inflater.inflate(LayoutIds.drawerDivider, parent, false))
