/*
 * Forwards router calls and routes a tapped letter by list type: songs jump to the letter, authors
 * scroll to it.
 */
package ru.garrimex.guitarsongs.core.screens.letters

import ru.garrimex.guitarsongs.core.screens.base.routers.ForwardingRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter

/**
 * Opens the songs or the authors under a tapped letter.
 */
class LetterListNavigator(
    router: MainRouter,
    private val type: LettersModule.ListType
) : ForwardingRouter(router), LettersRouter {
    override fun openLetter(letter: Char) = when (type) {
        LettersModule.ListType.Songs -> router.jumpToLetter(letter)
        LettersModule.ListType.Authors -> router.scrollToLetter(letter)
    }
}
