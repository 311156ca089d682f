/*
 * Keeps the attached view only when it is a SongTextLayoutView. ToggleShowHideChords flips the
 * stored hide-chords setting and asks that view to lay out again, while every other action goes to
 * the base presenter.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2

class SongTextScreenPresenter2(
    scope: Scope
) : BasePresenter2(scope) {

    private var view: SongTextLayoutView? = null

    init {
        registerViewHandler { view ->
            if (view is SongTextLayoutView) {
                this.view = view
                true
            } else false
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when(action) {
            MenuAction.ToggleShowHideChords -> {
                repository.shouldHideAccords = !repository.shouldHideAccords
                view?.requestLayout()
                return true
            }
            else -> return super.isFeatureAvailable(action)
        }
    }

    /**
     * Drops the reference so no later toggle reaches a detached view.
     */
    override fun detachView() {
        super.detachView()
        view = null
    }
}
