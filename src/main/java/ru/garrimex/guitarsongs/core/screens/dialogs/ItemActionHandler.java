/*
 * The drag and drop callbacks each carry the view, a PedalAction and an int delta, while the swipe
 * callback carries only the view.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.entities.enums.PedalAction;

public interface ItemActionHandler {
    void onItemDragged(ItemActionView view, PedalAction action, int delta);
    void onItemDropped(ItemActionView view, PedalAction action, int delta);
    void onItemSwiped(ItemActionView view);
}
