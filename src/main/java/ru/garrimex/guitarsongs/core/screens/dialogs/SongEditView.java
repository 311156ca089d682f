/*
 * Takes a SongEditListener and adds refreshEditor, a no-argument method, on top of ScreenArgs.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface SongEditView extends ScreenArgs {
    void setEditListener(SongEditListener listener);

    void refreshEditor();
}
