package ru.garrimex.guitarsongs.core.screens.dialogs;

/**
 * Each callback receives the dialog itself, so one listener can serve several dialogs.
 */
public interface ItemSelectionListener {
    void onItemAdded(ItemDialogView view);
    void onItemEdited(ItemDialogView view);
    void onItemRemoved(ItemDialogView view);
    void onItemMoved(ItemDialogView view);
}
