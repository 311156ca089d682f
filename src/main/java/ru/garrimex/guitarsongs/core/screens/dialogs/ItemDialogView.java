/*
 * Takes an ItemSelectionListener, whose callbacks receive this view type, and also declares
 * close().
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface ItemDialogView extends ScreenArgs {
    void setSelectionListener(ItemSelectionListener listener);
    void close();
}
