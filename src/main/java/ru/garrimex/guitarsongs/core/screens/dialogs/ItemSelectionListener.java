package ru.garrimex.guitarsongs.core.screens.dialogs;

/**
 * Each callback receives the dialog itself, so one listener can serve several dialogs. A dialog
 * reports its buttons and its dismissal here: positive → onItemRemoved, negative → onItemAdded,
 * neutral → onItemMoved, and every dismissal (after a button too) → onItemEdited. A listener
 * overrides only the callbacks it needs.
 */
public interface ItemSelectionListener {
    default void onItemAdded(ItemDialogView view) {}
    default void onItemEdited(ItemDialogView view) {}
    default void onItemRemoved(ItemDialogView view) {}
    default void onItemMoved(ItemDialogView view) {}
}
