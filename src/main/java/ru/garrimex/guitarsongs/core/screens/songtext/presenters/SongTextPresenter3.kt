/*
 * Shows a floating buttons panel and an Information button on a song page. A touch DOWN gives
 * scrollTimer a delay, and its listener calls showButtons. showButtons shows the panel and hands
 * hideButtonsTimer a delay; that timer's listener hides the panel again. Touch UP and
 * clearSelection stop the timers. Song events from PlaybackInteractor set song and currentPart,
 * which decide whether the Information button is shown. The timer listeners are attached in init
 * and detached in onScopeClosed.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.TouchAction
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData.GsSongData
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl
import ru.garrimex.guitarsongs.core.utils.HandlerTimer
import ru.garrimex.guitarsongs.core.utils.PlaybackListener
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.guitarsongs.core.utils.now
import ru.garrimex.guitarsongs.core.utils.timeSinceYearStart

internal class SongTextPresenter3(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
) : BasePresenter2(scope) {
    private var view: SongTextPageView? = null
    private var song: SongAuthor? = null
    private var currentPart = 0
    private var lastTouchTime = timeSinceYearStart()

    private val scrollTimer by lazyValue { HandlerTimer() }
    private val showButtonsCallback = object : PlaybackListener {
        override fun onProgress() = showButtons()
    }

    private val hideButtonsTimer by lazyValue { HandlerTimer() }
    private val hideButtonsCallback = object : PlaybackListener {
        override fun onProgress() { view?.run { showLyrics(SongTextControl.ButtonsPanel, false, true) } }
    }

    init {
        // Listeners are attached before any view exists. Both callbacks go through view?, so a
        // timer that fires while no view is bound does nothing.
        scrollTimer.setListener(showButtonsCallback)
        hideButtonsTimer.setListener(hideButtonsCallback)

        registerViewHandler {
            if (it !is SongTextPageView) return@registerViewHandler false
            this@SongTextPresenter3.view = it

            // Called at once so a newly bound view matches the last known song. On the first
            // attach song is null, so the button starts hidden.
            updateInformationButton()
            // Each time a view handler accepts a view, it opens a new subscription.
            loadSongInteractor.playbackEvents.subscribe({ data ->
                if (data is GsSongData) {
                    song = data.sa
                    // Any positive userCommentsCount makes the Information button visible, even if
                    // the song itself reports no comments.
                    currentPart = data.userCommentsCount
                } else {
                    // Any event that is not GsSongData resets both fields, so the Information
                    // button is hidden.
                    song = null
                    currentPart = 0
                }
                updateInformationButton()
            }, {
                    e -> analytics.logException("BPPDel", e)
            }).addDisposable()
            return@registerViewHandler true
        }
    }

    private fun showButtons() {
        view?.showLyrics(SongTextControl.ButtonsPanel,true, true)
        // The panel was just shown, so the hide timer gets the 2-second delay.
        hideButtonsTimer.setPosition(HIDE_BUTTONS_DELAY)
    }

    private fun updateInformationButton() {
        // Example: a song with hasNoComments() true and currentPart 0 gives false, while
        // currentPart 3 gives true. A null song, or a null song.song, gives false through the
        // elvis operator.
        val showButton = song?.song?.let {
            currentPart > 0 || !it.hasNoComments()
        } ?: false
        view?.showLyrics(SongTextControl.Information, showButton,false)
    }

    override fun isSongAllowed(event: MotionEventWrapper): Boolean {
        // Events the base class consumes return here and never reach the timers or lastTouchTime.
        if (super.isSongAllowed(event)) return true
        val view = view ?: return false

        if (event.actionType == TouchAction.DOWN) {
            // A DOWN with x2 above lineCount2 and y2 below fontSize uses a 1 ms delay, so the
            // panel appears almost at once. Elsewhere a 500 ms delay is used.
            scrollTimer.setPosition(if (event.x2 > view.lineCount2 && event.y2 < view.fontSize) 1.milliseconds
            else SCROLL_DELAY)
        } else if (event.actionType == TouchAction.UP) {
            // Stopping on UP cancels a show that is still pending.
            scrollTimer.stop()
        }
        lastTouchTime = now
        // This presenter never reports a touch as consumed.
        return false
    }

    override fun onCreate() {
        super.onCreate()
        // The panel is shown once on creation, and the hide timer then removes it after its delay.
        showButtons()
    }

    override fun clearSelection() {
        super.clearSelection()
        scrollTimer.stop()
        hideButtonsTimer.stop()
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        // Dropping the listeners stops the timers from calling back into this presenter after its
        // scope has closed.
        scrollTimer.setListener(null)
        hideButtonsTimer.setListener(null)
    }

    companion object {
        private val SCROLL_DELAY = 500.milliseconds
        private val HIDE_BUTTONS_DELAY = 2.seconds
    }
}
