/*
 * Extends ScreenArgs and registers a SongActionHandler through setActionHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface SongActionView extends ScreenArgs {
    void setActionHandler(SongActionHandler handler);
}
