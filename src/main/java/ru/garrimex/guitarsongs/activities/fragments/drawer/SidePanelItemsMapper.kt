/*
 * Converts presenter list items into drawer items one for one, keeping their order. It attaches a
 * FontAwesome icon to each primary entry based on its id.
 */
package ru.garrimex.guitarsongs.activities.fragments.drawer

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId

fun toDrawerItems(sidePanelItems: List<ListItem>): List<SidePanelItem> =
  sidePanelItems.map { item ->
    when (item) {
      is ListItem.Primary -> {
        // Each known menu id has a fixed icon. Any other id throws IllegalArgumentException, so
        // adding a new id needs a new branch here, or the whole conversion fails.
        val icon: FontAwesome.Icon = when (item.id) {
          PrimaryId.MENU_SONGS_ID -> FontAwesome.Icon.faw_list
          PrimaryId.MENU_FAVS_ID -> FontAwesome.Icon.faw_heart
          PrimaryId.MENU_MY_SONGS_ID -> FontAwesome.Icon.faw_archive
          PrimaryId.MENU_PLAYLISTS_ID -> FontAwesome.Icon.faw_play
          PrimaryId.MENU_HISTORY_ID -> FontAwesome.Icon.faw_history
          PrimaryId.MENU_FOLDERS_ID -> FontAwesome.Icon.faw_hdd
          PrimaryId.MENU_ACCORDS_ID -> FontAwesome.Icon.faw_music
          PrimaryId.MENU_SETTINGS_ID -> FontAwesome.Icon.faw_cog
          PrimaryId.MENU_FAQ_ID -> FontAwesome.Icon.faw_question
          else -> throw IllegalArgumentException("Unknown id ${item.id}")
        }
        SidePanelItem.Primary(item.title, icon, item.id)
      }
      is ListItem.Header -> SidePanelItem.Header
      is ListItem.Divider -> SidePanelItem.Divider
    }
  }
