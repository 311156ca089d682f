/*
 * Applies zoom to the song text layout and saves the chosen font size step for the current song.
 * The layout object is taken on every access from controller, when that controller is a
 * SongTextPresenter7, through its currentMode. applyZoom changes line spacing, relayouts the view
 * and, when the layout is a SongTextPresenterImpl, stores getFontSizeStep() through
 * saveSongPosition. The ZoomIn and ZoomOut menu actions call reset and scrollDown on the same
 * layout. The song to save into comes from PlaybackInteractor events.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.addListener
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData.GsSongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongPartInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.views.DelayTextView
import ru.garrimex.guitarsongs.core.utils.lazyValue

internal class SongTextZoomPresenter(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val zoomInteractor: SongPartInteractor?
) : BasePresenter2(scope) {
    private var song: SongAuthor? = null
    private var view: DelayTextView? = null
    private val zoomDisabled by lazyValue { repository.isFixedSongTextSize }
    /**
     * This is null unless controller is a SongTextPresenter7 with a currentMode, and then every
     * zoom call does nothing.
     */
    private val zoomController: SongTextLayout? get() = (controller as? SongTextPresenter7)?.currentMode

    init {
        registerViewHandler {
            if (it !is DelayTextView) return@registerViewHandler false
            this@SongTextZoomPresenter.view = it
            // The delay control is visible while the view is bound and hidden again in
            // detachView.
            it.setDelayVisible(true)
            loadSongInteractor.playbackEvents.subscribe({ data ->
                song = (data as? GsSongData)?.sa?.copy()

            }, {
                    e -> analytics.logException("ZAct", e)
            }).addDisposable()
            return@registerViewHandler true
        }
    }

    override fun detachView() {
        super.detachView()
        // The delay control must be hidden before the reference is cleared; after view is null
        // this call would be skipped.
        view?.setDelayVisible(false)
        view = null
    }

    fun applyZoom(progress: Float) {
        zoomController?.setLineSpacing(progress)
        view?.requestLayout()
        (zoomController as? SongTextPresenterImpl)?.let { saveSongPosition(it.getFontSizeStep()) }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return when (action) {
            MenuAction.ZoomIn -> {
                // Returns false when there is no layout, so the menu sees the action as
                // unavailable.
                zoomController?.let {
                    it.reset()
                    view?.requestLayout()
                    return true
                } ?: return false
            }
            MenuAction.ZoomOut -> {
                zoomController?.let {
                    it.scrollDown()
                    view?.requestLayout()
                    return true
                } ?: return false
            }

            else -> super.isFeatureAvailable(action)
        }
    }

    /**
     * Any exception thrown while changing the settings or starting the save is swallowed, and the
     * zoom already shown on screen stays as it is.
     */
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    private fun saveSongPosition(fontSizeStep: Int) {
        song?.song?.let {
            try {
                val settings = it.sed
                settings.fontSize = fontSizeStep
                // fontSize on settings is already set by this point, even when the save is skipped
                // because there is no interactor or the text size is fixed.
                if (zoomInteractor != null && !zoomDisabled) {
                    addListener(zoomInteractor.savePart(settings))
                }
            } catch (e: Exception) {}
        }
    }

}
