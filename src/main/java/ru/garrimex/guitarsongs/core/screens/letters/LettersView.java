/*
 * Letters screen view that combines SongsView with the content and error delegate contracts,
 * adding no members.
 */
package ru.garrimex.guitarsongs.core.screens.letters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;
import ru.garrimex.guitarsongs.core.screens.delegates.ContentDelegate;
import ru.garrimex.guitarsongs.core.screens.delegates.ErrorView;

public interface LettersView extends SongsView, ContentDelegate, ErrorView {
}
