/*
 * Empty SongsView extension that names the language list view contract.
 */
package ru.garrimex.guitarsongs.core.screens.langlist;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;

public interface LanguageListView extends SongsView {
}
