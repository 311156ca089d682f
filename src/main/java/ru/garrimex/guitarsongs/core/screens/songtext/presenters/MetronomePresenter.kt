/*
 * Drives a metronome on the song text screen. A HandlerTimer alternates two phases per beat: each
 * phase switches the metronome indicator on the view, and the second one, when sound is on, also
 * opens a Connection to play the click. The beat interval comes from the current song's
 * metronomePeriod, which arrives through playback events. The enabled and sound flags are read
 * from and saved to the repository. Settings appear as a SongEditView dialog tagged "MPD.MSDT",
 * whose toggles and rating map to enabled, sound and period. The metronome starts when a
 * SongTextNavigationView attaches while enabled, stops on detach, and its Connection is released
 * only when the scope closes.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.subscribeSimple

import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.model.Connection
import ru.garrimex.guitarsongs.core.model.ConnectionFactory
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.SongEditListener
import ru.garrimex.guitarsongs.core.screens.dialogs.SongEditView
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl
import ru.garrimex.guitarsongs.core.utils.HandlerTimer
import ru.garrimex.guitarsongs.core.utils.PlaybackListener
import ru.garrimex.guitarsongs.core.utils.now
import ru.garrimex.concurrency.completable.execute

class MetronomePresenter(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val actionControlInteractor: ParentActionPresenter,
):
    BasePresenter2(
        scope,
    ),
    SongEditListener {

    private var song: SongAuthor? = null
    private var metronome: Connection? = null

    private var view: SongTextNavigationView? = null
    private var settingsDialog: SongEditView? = null

    private val metronomeFactory: ConnectionFactory by inject()

    /**
     * Flips on every timer callback, so the callbacks alternate between the lead phase and the
     * beat phase that plays the sound.
     */
    private var ticking = false
    private val ticker = HandlerTimer()
    private var interval: Duration = DEFAULT_INTERVAL
    /**
     * Each interval is split into interval minus leadTime of waiting, then leadTime until the
     * beat.
     */
    private val leadTime: Duration = 200.milliseconds
    /**
     * Set at each beat and at start, so the lead phase can measure how late it fired.
     */
    private var lastTickTime: TimeSource.Monotonic.ValueTimeMark = now

    private var soundEnabled: Boolean = true
    /**
     * Read from the repository in init before any view is attached.
     */
    private var enabled3: Boolean

    init {
        ticker.setListener(object : PlaybackListener {
            override fun onProgress() {
                // With the metronome disabled or no view attached, the callback does nothing and
                // sets no new duration.
                if (!enabled3) {
                    //pass it!
                } else if (view == null) {
                    //pass it!
                } else {
                    ticking = !ticking
                    val now = now
                    if (ticking) {
                        view?.showSongPart(SongTextControl.MetronomeIndicator, false, true, 30)

                        // the lateness of this tick is taken off the next wait, but at most 100 ms
                        val elapsed = lastTickTime.elapsedNow()
                        // With interval 1000 ms, firing 230 ms after the last beat gives an
                        // overshoot of 30 ms and a wait of 770 ms. Firing 180 ms after it gives
                        // -20 ms, so the wait grows to 820 ms.
                        val overshoot = minOf(elapsed - leadTime, 100.milliseconds)
                        ticker.setDuration(
                            maxOf(interval - leadTime - overshoot, 1.milliseconds)
                        )
                    } else {
                        view?.showSongPart(SongTextControl.MetronomeIndicator, true, true, 30)

                        if (soundEnabled) {
                            metronome?.open()
                        }

                        // Measured from the local now taken above, so the time spent showing the
                        // indicator and opening the sound is taken off leadTime.
                        val elapsed = now.elapsedNow()
                        lastTickTime = now
                        ticker.setDuration(
                            leadTime - elapsed,
                        )
                    }
                }
            }
        })

        this.enabled3 = repository.isMetronomeEnabled
        this.soundEnabled = repository.needMetronomeSound
        registerViewHandler({ view ->
            if (view is SongTextNavigationView) {
                this.view = view
                // Each event replaces song with a copy of the GsSongData's author, or with null
                // for other events, and recomputes interval. Errors are logged as "MPDel".
                loadSongInteractor.getPlaybackEvents().subscribe({
                    val song = (it as? SongData.GsSongData)?.sa
                    this.song = song?.copy()

                    applySongTempo(this.song)
                }) { e: Exception ->
                    analytics.logException("MPDel", e)
                }.addDisposable()

                //resume метронома
                if (this.enabled3) {
                    startMetronome()
                }

                // Returning true claims this view; any other view is passed on with false.
                true
            } else {
                false
            }
        })
    }

    override fun getItems(): List<String> {
            val list: MutableList<String> = ArrayList()
            // The settings tag goes ahead of the base presenter's items.
            list.add("MPD.MSDT")
            list.addAll(super.getItems())
            return list
        }

    /**
     * Reports non-empty while the settings dialog is held.
     */
    override fun isEmpty2(): Boolean = settingsDialog != null || super.isEmpty2()

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return if (action == MenuAction.MetronomeSettings) {
            // The dialog opens only when none is held; otherwise the action returns false.
            if (settingsDialog == null) {
                view?.showSongText(
                    "MPD.MSDT",
                    enabled3,
                    interval.inWholeMilliseconds.toInt(),
                    soundEnabled,
                )
                true
            } else {
                false
            }
        } else {
            super.isFeatureAvailable(action)
        }
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)

        // Only a SongEditView under the settings tag is kept, refreshed and given this presenter
        // as its listener.
        if (tag == "MPD.MSDT" && dialogView is SongEditView) {
            settingsDialog = dialogView
            dialogView.refreshEditor()
            dialogView.setEditListener(this)
        }
    }

    /**
     * The dialog's publish toggle switches the metronome on or off and saves the choice.
     */
    override fun onPublishToggled(dialog: SongEditView, value: Boolean) {
        enabled3 = value
        repository.isMetronomeEnabled = value
        if (value) {
            startMetronome()
        } else {
            stopMetronome()
        }
    }

    /**
     * The favorite toggle controls the click sound from the next beat phase on.
     */
    override fun onFavoriteToggled(dialog: SongEditView, value: Boolean) {
        soundEnabled = value
        repository.needMetronomeSound = value
    }

    /**
     * The rating is used as the period in milliseconds. With no song loaded, nothing is changed or
     * saved; otherwise the edited sed is written back through storage.updateScrollPosition.
     */
    override fun onRatingChanged(dialog: SongEditView, rating: Int) {
        // The stored period changes here, and interval is updated from it through applySongTempo.
        song?.song?.sed?.metronomePeriod = rating
        applySongTempo(song)
        song?.song?.sed?.let {
            storage.updateScrollPosition(it).subscribeSimple()
        }
    }

    override fun onEditStarted(dialog: SongEditView) {
        dismissSettingsDialog()
    }

    /**
     * Finishing an edit dispatches BuyFullProFeature to the parent action presenter.
     */
    override fun onEditFinished(dialog: SongEditView) {
        actionControlInteractor.dispatchAction(MenuAction.BuyFullProFeature)
    }

    override fun onStart() {
        super.onStart()
        currentView?.setSortOrder(MenuAction.MetronomeSettings, true)
    }

    override fun detachView() {
        super.detachView()
        // Runs before the view is cleared, so stopMetronome can still switch the indicator off.
        stopMetronome()
        this.view = null
        dismissSettingsDialog()
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        // The Connection is released only here, so it survives detach and restart.
        metronome?.release()
    }

    /**
     * The listener is removed before the reference is dropped, so a dismissed dialog no longer
     * calls into this presenter.
     */
    private fun dismissSettingsDialog() {
        settingsDialog?.setEditListener(null)
        settingsDialog = null
    }

    private fun stopMetronome() {
        ticker.stop()
        view?.showSongPart(SongTextControl.MetronomeIndicator, false, false, 0)
    }

    private fun applySongTempo(song: SongAuthor?) {
        // A missing song or sed leaves the current interval as it is; an unset (negative or zero)
        // or infinite period falls back to DEFAULT_INTERVAL.
        val period = song?.song?.sed?.metronomePeriod?.milliseconds ?: return
        // For example, a period of 500 gives 500 ms and a period of 0 gives 1 s.
        this.interval = if (period.isInfinite() || !period.isPositive()) DEFAULT_INTERVAL else period
    }

    private fun startMetronome() {
        // The Connection is created once and reused. If the factory returns null, the metronome
        // does not start, and a later call tries again.
        val metronome = metronome ?: kotlin.run {
            metronomeFactory.create()?.also { this.metronome = it }
        }
        metronome ?: return

        // Reset so that the first lead phase measures from the start rather than from an old beat.
        lastTickTime = now

        // The first callback waits interval minus leadTime, floored at 1 ms.
        ticker.setPosition(
            maxOf(interval - leadTime, 1.milliseconds),
        )
    }

    companion object {
        /**
         * Used when the song's period is unset, negative or infinite.
         */
        private val DEFAULT_INTERVAL: Duration = 1.seconds
    }
}
