/*
 * Closed set of main-list rows: header, divider and primary entries tagged with a PrimaryId that
 * the companion maps to and from its enum ordinal.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

sealed class ListItem {
    data object Header : ListItem()
    data class Primary(val id: PrimaryId, val title: String) : ListItem() {
        companion object {
            /**
             * Example: 2 gives MENU_FAVS_ID; unmatched values such as -1 or 10 give UNDEFINED.
             */
            fun fromValue(value: Int): PrimaryId {
                return PrimaryId.entries.find { it.toValue() == value } ?: PrimaryId.UNDEFINED
            }

            fun PrimaryId.toValue(): Int {
                return this.ordinal
            }
        }

        enum class PrimaryId {
            UNDEFINED,
            MENU_SONGS_ID,
            MENU_FAVS_ID,
            MENU_MY_SONGS_ID,
            MENU_PLAYLISTS_ID,
            MENU_HISTORY_ID,
            MENU_FOLDERS_ID,
            MENU_ACCORDS_ID,
            MENU_FAQ_ID,
            MENU_SETTINGS_ID,
        }
    }

    data object Divider : ListItem()
}
