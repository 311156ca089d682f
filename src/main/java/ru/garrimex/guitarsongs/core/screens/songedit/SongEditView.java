package ru.garrimex.guitarsongs.core.screens.songedit;

import kotlin.u;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

/**
 * Editor view whose name and edit state, of type u, can both be read and set.
 */
public interface SongEditView extends BaseView {

    void setName(String value);

    void setEditState(u state);

    String getName2();

    u getEditState();
}
