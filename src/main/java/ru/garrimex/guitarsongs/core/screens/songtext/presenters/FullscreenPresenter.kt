/*
 * Keeps the song text screen's fullscreen state in the repository flag shouldHideActionBar and
 * applies it to a SongTextStatusView. When such a view attaches, the handler stores it and replays
 * the saved state through isFeatureAvailable. The EnterFullscreen and ExitFullscreen menu actions
 * update the view's controls and loading state, then write the new flag. Any other action goes to
 * BasePresenter2.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl

internal class FullscreenPresenter(
    scope: Scope
) : BasePresenter2(scope) {
    private var songTextView: SongTextStatusView? = null
    /**
     * Reads and writes go straight to the repository, with no local copy, so every presenter
     * reading the flag sees the same value.
     */
    private var isFullscreenActive: Boolean
        get() = repository.shouldHideActionBar
        set(value) { repository.shouldHideActionBar = value }

    init {
        registerViewHandler {
            if (it !is SongTextStatusView) return@registerViewHandler false
            songTextView = it
            // Replays the stored state onto the new view. For example, with the flag true the
            // EnterFullscreen branch runs, sets the fullscreen controls and writes true back, so
            // the flag is unchanged.
            if (isFullscreenActive) {
                isFeatureAvailable(MenuAction.EnterFullscreen)
            } else {
                isFeatureAvailable(MenuAction.ExitFullscreen)
            }
            return@registerViewHandler true
        }
    }

    override fun detachView() {
        super.detachView()
        // Once the view is cleared, both fullscreen actions return false and leave the flag alone
        // until a view attaches again.
        songTextView = null
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val view = songTextView ?: return false
        when (action) {
            MenuAction.EnterFullscreen -> {
                view.setLoading(false)
                view.clearError()
                view.showSong(SongTextControl.EnterFullscreen, false)
                view.showSong(SongTextControl.ExitFullscreen, true)
                isFullscreenActive = true
                return true
            }
            MenuAction.ExitFullscreen -> {
                view.hideControls()
                view.setLoading(true)
                view.showSong(SongTextControl.EnterFullscreen, true)
                view.showSong(SongTextControl.ExitFullscreen, false)
                isFullscreenActive = false
                return true
            }
            else -> return super.isFeatureAvailable(action)
        }
    }
}
