/*
 * Maps item and menu action enums to Android string resource ids for their labels. Each function
 * is a single when over its enum, so callers get a resource id to pass to the platform string
 * lookup, and an action with no label yields 0.
 */
package ru.garrimex.guitarsongs.screens

import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction

/**
 * Returns the label resource for an action offered on selected items. Any ItemAction not listed
 * falls to the else branch and returns 0, which is not a valid resource id, so callers must check
 * for it before resolving.
 */
fun getItemActionLabel(action: ItemAction): Int {
    return when (action) {
        // Accept is labelled with the yes string here, while MenuAction.Accept below uses the
        // separate accept string.
        ItemAction.Accept -> R.string.action_yes
        ItemAction.Print -> R.string.action_print
        ItemAction.CopyToMySongs -> R.string.action_copy
        ItemAction.DeleteItems -> R.string.action_delete
        ItemAction.RestoreItems -> R.string.action_restore
        ItemAction.GoToAuthor -> R.string.action_item_go_to_author
        ItemAction.EditAuthor -> R.string.action_edit_author
        ItemAction.EditSong -> R.string.action_edit_song
        ItemAction.EditPlFolder -> R.string.action_edit_pl_folder
        ItemAction.DuplicatePlFolder -> R.string.action_duplicate_pl_folder
        ItemAction.AddToPlaylist -> R.string.action_item_add_to_pl
        ItemAction.ShareItems -> R.string.action_share_items
        else -> 0
    }
}

/**
 * Returns the label resource for a menu entry, and unlisted MenuAction values return 0 just as in
 * getItemActionLabel. Several actions share one string: for example, ShareAll and ShareSong both
 * map to action_share.
 */
fun getMenuActionLabel(action: MenuAction): Int {
    return when (action) {
        MenuAction.DisableAds -> R.string.action_disable_ads
        MenuAction.SyncWithServer -> R.string.action_sync_with_server
        MenuAction.ChooseLanguage -> R.string.action_choose_lng
        MenuAction.ChooseInstrument -> R.string.action_choose_instrument
        MenuAction.NewFolder -> R.string.action_new_folder
        MenuAction.EnterToSortMode -> R.string.action_enter_sort_mode
        MenuAction.SaveSort -> R.string.action_save_sort
        MenuAction.SortByAuthorName -> R.string.action_sort_by_author_name
        MenuAction.SortBySongName -> R.string.action_sort_by_song_name
        MenuAction.SortByRandom -> R.string.action_sort_by_random
        MenuAction.Search -> R.string.action_search
        MenuAction.AddAuthor -> R.string.action_add_author
        MenuAction.AddSong -> R.string.action_add_song
        MenuAction.AddVirtualFolder -> R.string.action_add_virtual_folder
        MenuAction.AddPlFolder -> R.string.action_add_pl_folder
        MenuAction.Help -> R.string.action_help
        MenuAction.ShareAll -> R.string.action_share
        MenuAction.ImportFromFile -> R.string.action_import_from_file
        // GoToAuthor exists in both enums with different strings: the menu uses
        // action_go_to_author, and the item action uses action_item_go_to_author.
        MenuAction.GoToAuthor -> R.string.action_go_to_author
        MenuAction.ViewSettings -> R.string.action_view_settings
        // The show-hidden-authors entry is labelled with the all-authors string.
        MenuAction.ShowHiddenAuthors -> R.string.action_all_authors
        MenuAction.GoToSdCard -> R.string.action_go_to_sd_card
        MenuAction.ScrollSpeed -> R.string.action_scroll_speed
        MenuAction.PauseScrolling -> R.string.action_pause_scrolling
        MenuAction.StartScrolling -> R.string.action_start_scrolling
        MenuAction.RestartScrolling -> R.string.action_restart_scrolling
        MenuAction.Transpose -> R.string.action_transpose
        MenuAction.AddToPlaylist -> R.string.action_add_to_pl
        MenuAction.Information -> R.string.action_information
        MenuAction.Properties -> R.string.action_properties
        MenuAction.PostComplain -> R.string.action_post_complain
        MenuAction.Send -> R.string.action_send
        MenuAction.MetronomeSettings -> R.string.action_metronome_settings
        MenuAction.SearchOnYoutube -> R.string.action_search_on_youtube
        MenuAction.Save -> R.string.action_save
        MenuAction.AppendToFav -> R.string.action_append_to_fav
        MenuAction.RemoveFromFav -> R.string.action_remove_from_fav
        MenuAction.RateSong -> R.string.action_rate_song
        MenuAction.ShareSong -> R.string.action_share
        MenuAction.PlayAudio -> R.string.action_play_audio
        MenuAction.StopAudio -> R.string.action_stop_audio
        MenuAction.Edit -> R.string.action_edit
        // Print in the menu shows the share-print label, unlike ItemAction.Print, which uses
        // action_print.
        MenuAction.Print -> R.string.action_share_print
        MenuAction.Accept -> R.string.action_accept
        MenuAction.SignOut -> R.string.action_sign_out
        MenuAction.Undo -> R.string.action_undo
        else -> 0
    }
}
