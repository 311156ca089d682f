/*
 * onAttach receives only the dialog, while onItemSelected also receives the chosen Song and its
 * int index.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.entities.Song;

public interface ListItemHandler {
    void onAttach(ListDialogView listDialogView);
    void onItemSelected(ListDialogView listDialogView, Song song, int index);
}
