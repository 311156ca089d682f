/*
 * Navigation contract with a single call that opens a given letter character.
 */
package ru.garrimex.guitarsongs.core.screens.letters;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface LettersRouter extends BaseRouter {
    void openLetter(char letter);
}
