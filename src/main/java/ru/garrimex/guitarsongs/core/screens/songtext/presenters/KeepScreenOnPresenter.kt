/*
 * Keeps the song text screen awake while it is in use and lets it sleep again when the ten-minute
 * HandlerTimer reports progress. The view handler keeps the view only if it is a
 * SongTextPresenter6, and every later call goes through that nullable field, so after detachView
 * the screen is left alone. onCreate turns the flag on and sets the timer duration. The
 * isSongAllowed and isItemEnabled checks re-arm the timer through extendScreenOn, and
 * clearSelection stops it early.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import kotlin.time.Duration.Companion.minutes
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.utils.HandlerTimer
import ru.garrimex.guitarsongs.core.utils.PlaybackListener

class KeepScreenOnPresenter(scope: Scope) : BasePresenter2(scope) {
    private var view: SongTextPresenter6? = null
    private val playbackListener = object : PlaybackListener {
        // Timer progress counts as the timeout running out, so the screen may turn off again.
        override fun onProgress() {
            view?.setKeepScreenOn(false)
        }
    }
    private val timer: HandlerTimer = HandlerTimer().also {
        it.setListener(playbackListener)
    }

    init {
        registerViewHandler { baseView ->
            if (baseView is SongTextPresenter6) {
                view = baseView
                true
            } else false
        }
    }

    private fun extendScreenOn() {
        // The flag is set only while the timer is idle; further activity while it runs just pushes
        // the position back to the full timeout.
        if (!timer.isStarted) view?.setKeepScreenOn(true)
        timer.setPosition(SCREEN_ON_TIMEOUT)
    }

    override fun clearSelection() {
        if (timer.isStarted) {
            view?.setKeepScreenOn(false)
            timer.stop()
        }
    }

    override fun isSongAllowed(event: MotionEventWrapper): Boolean {
        extendScreenOn(); return super.isSongAllowed(event)
    }

    override fun isItemEnabled(index: Int): Boolean {
        extendScreenOn(); return super.isItemEnabled(index)
    }

    override fun onCreate() {
        val currentView = view ?: return
        currentView.setKeepScreenOn(true)
        timer.setDuration(SCREEN_ON_TIMEOUT)
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    override fun onScopeClosed() {
        // Unhooking the listener keeps a late timer callback from reaching this presenter once its
        // scope has ended.
        timer.setListener(null)
    }

    companion object {
        private val SCREEN_ON_TIMEOUT = 10.minutes
    }
}
