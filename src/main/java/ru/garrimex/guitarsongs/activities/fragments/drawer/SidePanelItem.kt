/*
 * Drawer row model. A Primary entry carries its title, icon and id, while Divider and Header are
 * singletons that carry no data.
 */
package ru.garrimex.guitarsongs.activities.fragments.drawer

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId

sealed class SidePanelItem {

  data class Primary(val title: String, val icon: FontAwesome.Icon, val id: PrimaryId) : SidePanelItem()

  data object Divider : SidePanelItem()

  data object Header : SidePanelItem()

}
