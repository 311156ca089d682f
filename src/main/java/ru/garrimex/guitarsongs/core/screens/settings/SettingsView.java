/*
 * Settings list view: shows a list of items, shows one titled item tied to a PedalAction, and
 * formats titles by index and side.
 */
package ru.garrimex.guitarsongs.core.screens.settings;

import java.util.List;

import ru.garrimex.guitarsongs.core.entities.enums.PedalAction;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SettingsView extends BaseView {

    void showItem(String title, PedalAction action);

    String formatTitle(int index, boolean left);

    /**
     * Takes a raw List, so element types are not checked at compile time.
     */
    void showItems(List items);
}
