/*
 * Drives automatic scrolling of a song text view with a small state machine kept in scrollState.
 * applySongData and updateScrollOffset feed in the song duration and the scrollable distance, and
 * refreshState moves between states. An initial or pause delay counts down on delayTimer and then
 * turns into Scrolling, whose speed is scrollOffset divided by duration. scrollTimer ticks then
 * move the view, and a touched line can drop back into a PauseDelay. Menu actions, arrows and
 * speed keys change the duration step by step, and the new duration may be saved through
 * durationUpdater.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.subscribeIgnoringResult
import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.ErrorView
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongUpdateInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl
import ru.garrimex.guitarsongs.core.utils.HandlerTimer
import ru.garrimex.guitarsongs.core.utils.PlaybackListener
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.guitarsongs.core.utils.now

class SongTextPresenter4(scope: Scope,
                         private val actionControl: ParentActionPresenter,
                         private val loadSongInteractor: PlaybackInteractor,
                         private val durationUpdater: SongUpdateInteractor?): BasePresenter2(scope) {

    /**
     * Latest song from playbackEvents. Almost every scroll computation returns early while it is
     * null.
     */
    private var songData: SongData? = null
    private var view: SongTextScrollableView? = null
    /**
     * Distance left to scroll, set in updateScrollOffset as scrollHeight minus the view's
     * lineCount. A value of zero or below disables scrolling, the arrows and the pause button.
     */
    private var scrollOffset = 0
    /**
     * Only setState replaces this, so that the old state's timer is stopped and the new one's is
     * armed. Scrolling and delay states are also mutated in place.
     */
    private var scrollState: ScrollState = ScrollState.Unitialized
    private val delayTimer = HandlerTimer()
    private val scrollTimer = HandlerTimer()
    private val speedIndicatorTimer by lazyValue { HandlerTimer() }
    private val arrowTimer by lazyValue { HandlerTimer() }
    private val isSyncDisabled by lazyValue { !repository.shouldSyncSeds }
    private val isReverseScroll by lazyValue { repository.isSpeedButtonsSwapped }
    private val canPauseScroll by lazyValue { repository.isLargePauseButtonAllowed }
    /**
     * Null unless controller is a SongTextPresenter7 whose currentMode is a SongTextPresenterImpl.
     * In that case the touch-pause check falls back to 0.
     */
    private val songPlayer get() = (controller as? SongTextPresenter7)?.currentMode as? SongTextPresenterImpl

    /**
     * Listener of scrollTimer. Each onProgress scrolls the view and then re-arms the timer itself
     * with the state's timerStep.
     */
    private val scrollListener = object : PlaybackListener {
        var lastTickTime = now

        override fun onProgress() {
            val view = view ?: return
            val scrollState = scrollState as? ScrollState.Scrolling ?: return
            // Returning here does not re-arm scrollTimer, so ticks stop until setState or
            // refreshState arms it again.
            if (scrollState.scrollSpeed < 1e-5f)
                return

            if (canScrollNow()) {
                // Scroll by the real time passed since the last tick, capped at half a second
                val elapsedTime = lastTickTime.elapsedNow()
                // At speed 100 with 40 ms elapsed, calcStepCount gives 4 units. A stalled tick of
                // 2 s is cut to 500 ms, giving 50 units instead of 200.
                val timerStep = if (elapsedTime.isFinite()) minOf(elapsedTime, 500.milliseconds)
                else scrollState.timerStep
                // max(..., 1) keeps slow speeds moving. At speed 10 over 24 ms the count rounds to
                // 0 but still scrolls 1.
                view.smoothScrollBy(0, max(calcStepCount(scrollState.scrollSpeed, timerStep), 1), false)
            }

            // A positive index from the player turns into a PauseDelay of that many countdown
            // ticks. setState then stops scrollTimer, so the re-arm below is skipped.
            val touchIndex = songPlayer?.getTouchIndex(view.currentLine) ?: 0
            if (touchIndex > 0) {
                setState(ScrollState.PauseDelay(touchIndex))
                return
            }

            scrollTimer.setPosition(scrollState.timerStep)
            lastTickTime = now
        }

        override fun onFinished() {
            lastTickTime = now
        }
    }
    /**
     * Listener of delayTimer, serving both InitialDelay and PauseDelay by decrementing their delay
     * field in place.
     */
    private val delayCountdownListener = object : PlaybackListener {
        // Any other state reads as 0. The next onProgress then calls resetScrollState right away.
        private fun getCurrentDelay() : Int = when (scrollState) {
                is ScrollState.InitialDelay -> (scrollState as ScrollState.InitialDelay).delay
                is ScrollState.PauseDelay -> (scrollState as ScrollState.PauseDelay).delay
                else -> 0
        }
        private fun setCurrentDelay(value: Int) {
            when (scrollState) {
                is ScrollState.InitialDelay -> (scrollState as ScrollState.InitialDelay).delay = value
                is ScrollState.PauseDelay -> (scrollState as ScrollState.PauseDelay).delay = value
                else -> return
            }
        }

        // Each tick takes one off the delay. At zero or below, resetScrollState switches to
        // Scrolling, and setState stops this timer. Otherwise the timer is re-armed for another
        // PAUSE_DELAY.
        override fun onProgress() {
            setCurrentDelay(getCurrentDelay() - 1)
            if (getCurrentDelay() <= 0) {
                resetScrollState()
            } else {
                delayTimer.setPosition(PAUSE_DELAY)
            }
        }

        override fun onFinished() {
            val view = view ?: return
            // Shows the remaining countdown number in the DelayText control.
            view.highlightText(SongTextControl.DelayText, getCurrentDelay().toString())
        }
    }

    /**
     * Hides the speed indicator once SPEED_INDICATOR_DELAY after showScrollSpeed has passed.
     */
    private val speedIndicatorListener = object : PlaybackListener {
        override fun onProgress() {
            val view = view ?: return
            view.showLyrics(SongTextControl.ScrollSpeedIndicator, false, true)
        }
    }

    /**
     * Repeat handler for a held up arrow. While the view reports atEnd it steps again without
     * notifying the server and re-arms. Otherwise it makes one last step with notification and
     * does not re-arm.
     */
    private val arrowUpListener = object : PlaybackListener {
        override fun onProgress() {
            val view = view
            if (view != null && view.atEnd) {
                scrollSpeedUp(false)
                arrowTimer.setDuration(ARROW_HOLD_INTERVAL)
            } else {
                scrollSpeedUp(true)
            }
        }
    }

    /**
     * Same as the up arrow but in the other direction, with isLoaded deciding whether to keep
     * repeating.
     */
    private val arrowDownListener = object : PlaybackListener {
        override fun onProgress() {
            val view = view
            if (view != null && view.isLoaded()) {
                scrollSpeedDown(false)
                arrowTimer.setDuration(ARROW_HOLD_INTERVAL)
            } else {
                scrollSpeedDown(true)
            }
        }
    }

    /**
     * Timer listeners are wired once here. arrowTimer gets its listener per press in
     * isFeatureEnabled.
     */
    init {
        delayTimer.setListener(delayCountdownListener)
        scrollTimer.setListener(scrollListener)
        speedIndicatorTimer.setListener(speedIndicatorListener)
        // Claims only SongTextScrollableView by returning true. Any other view is left to other
        // handlers.
        registerViewHandler {
            if (it is SongTextScrollableView) {
                view = it
                it.apply {
                    highlightText(SongTextControl.DelayText, "")
                    // With swapped speed buttons the up and down arrows trade hints, matching
                    // scrollSpeedUp and scrollSpeedDown swapping lower and higher steps.
                    highlightText(SongTextControl.ArrowUp, if (isReverseScroll) resources.reversedHint() else resources.normalHint())
                    highlightText(SongTextControl.ArrowDown, if (isReverseScroll) resources.normalHint() else resources.reversedHint())
                    // Jumps to the top only before any song has arrived, so a re-attached view
                    // keeps its position.
                    if (songData == null)
                        scrollTo(0, 0)
                    // Subscribes anew on every matching attach. Each update refreshes the arrows
                    // and then the scroll state, and errors go to analytics.
                    loadSongInteractor.playbackEvents.subscribe({ songData ->
                        updateArrowVisibility()
                        applySongData(songData as SongData)
                    }) { analytics.logException("SPDel", it) }.addDisposable()

                }
                return@registerViewHandler true
            }

            return@registerViewHandler false
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    /**
     * The old state is torn down before the assignment: its timer is stopped and a visible
     * countdown is cleared. Only then is the new state's timer armed.
     */
    private fun setState(newState: ScrollState) {
        if (scrollState is ScrollState.Scrolling) {
            scrollTimer.stop()
        } else if (scrollState is ScrollState.InitialDelay || scrollState is ScrollState.PauseDelay) {
            view?.highlightText(SongTextControl.DelayText, "")
            delayTimer.stop()
        }

        scrollState = newState

        if (newState is ScrollState.Scrolling) {
            scrollTimer.setPosition(newState.timerStep)
        } else if (newState is ScrollState.InitialDelay || newState is ScrollState.PauseDelay) {
            delayTimer.setPosition(PAUSE_DELAY)
        }
    }

    /**
     * Stops all four timers without changing scrollState, so a later onCreate or refreshState can
     * re-arm from the kept state.
     */
    override fun clearSelection() {
        scrollTimer.stop()
        delayTimer.stop()
        speedIndicatorTimer.stop()
        arrowTimer.stop()
    }

    /**
     * Detaches every listener so that timer callbacks no longer reach this presenter.
     */
    override fun onScopeClosed() {
        delayTimer.setListener(null)
        scrollTimer.setListener(null)
        speedIndicatorTimer.setListener(null)
        arrowTimer.setListener(null)
    }

    /**
     * Pushes menu flags: ScrollSpeed is set when there is distance to scroll, and only one of
     * Pause and Start is active, depending on whether the state is Paused.
     */
    override fun onStart() {
        super.onStart()
        var isPaused = scrollState == ScrollState.Paused
        (currentView as FilterView?)?.setSortOrder(MenuAction.ScrollSpeed, scrollOffset > 0)
        (currentView as FilterView?)?.setSortOrder(MenuAction.PauseScrolling, !isPaused)
        (currentView as FilterView?)?.setSortOrder(MenuAction.StartScrolling, isPaused)
    }

    override fun onResume() {
        super.onResume()
        (currentView as FilterView?)?.setSortOrder(MenuAction.RestartScrolling, true)
    }

    /**
     * Re-shows a visible speed indicator and re-arms the timer matching the current state.
     * Scrolling restarts after 1 ms instead of a full step.
     */
    override fun onCreate() {
        view?.let {
            val songData = songData
            if (it.isVisible(SongTextControl.ScrollSpeedIndicator) && songData != null) {
                showScrollSpeed(songData.duration)
            }
            when (scrollState) {
                is ScrollState.InitialDelay, is ScrollState.PauseDelay -> {
                    delayTimer.setDuration(PAUSE_DELAY)
                }
                is ScrollState.Scrolling -> {
                    scrollTimer.setDuration(1.milliseconds)
                }
                else -> { }
            }
        }
    }

    /**
     * Arrows need both a positive offset and the speed buttons setting. The pause button needs a
     * positive offset and canPauseScroll.
     */
    private fun updateArrowVisibility() {
        val scrollEnabled = scrollOffset > 0 && hasSpeedControl()
        view?.showLyrics(SongTextControl.ArrowUp, scrollEnabled, false)
        view?.showLyrics(SongTextControl.ArrowDown, scrollEnabled, false)
        val pauseEnabled = scrollOffset > 0 && canPauseScroll
        view?.showLyrics(SongTextControl.PauseScroll, pauseEnabled, false)
    }

    /**
     * An arrow press steps once at once without notifying the server, then starts arrowTimer with
     * that arrow's listener to handle holding.
     */
    override fun isFeatureEnabled(action: MenuAction) = when(action) {
        MenuAction.ArrowUp -> {
            scrollSpeedUp(false)
            arrowTimer.setListener(arrowUpListener)
            arrowTimer.setDuration(ARROW_HOLD_INTERVAL)
            true
        }
        MenuAction.ArrowDown -> {
            scrollSpeedDown(false)
            arrowTimer.setListener(arrowDownListener)
            arrowTimer.setDuration(ARROW_HOLD_INTERVAL)
            true
        }
        else -> super.isFeatureEnabled(action)
    }

    override fun isFeatureAvailable(action: MenuAction) = when(action) {
        MenuAction.ScrollSpeed -> {
            // Flips the stored speed-button flag to its opposite, then redraws the arrows to
            // match.
            setPlaying(!hasSpeedControl())
            updateArrowVisibility()
            logUsage(logger2, "S", "change_speed")
            true
        }
        MenuAction.PauseScrolling, MenuAction.StartScrolling -> {
            toggleScrolling()
            true
        }
        MenuAction.RestartScrolling -> {
            restartScroll()
            actionControl.dispatchAction(MenuAction.RestartAudio)
            logUsage(logger2, "S", "restart")
            true
        }
        MenuAction.ArrowUp -> {
            scrollSpeedUp(true)
            true
        }
        MenuAction.ArrowDown -> {
            scrollSpeedDown(true)
            true
        }
        MenuAction.ScrollUp -> {
            scrollUpBy(0.333f)
            true
        }
        MenuAction.ScrollDown -> {
            scrollDownBy(0.333f)
            true
        }
        MenuAction.ScrollScreenUp -> {
            scrollUpBy(0.9f)
            true
        }
        MenuAction.ScrollScreenDown -> {
            scrollDownBy(0.9f)
            true
        }
        MenuAction.SpeedUp -> {
            // SpeedUp shortens the duration, since speed is scrollOffset divided by duration.
            applyLowerStep(true)
            true
        }
        MenuAction.SpeedDown -> {
            applyHigherStep(true)
            true
        }
        else -> super.isFeatureAvailable(action)
    }

    private fun scrollUpBy(heightPercentage: Float) {
        view?.let { it.smoothScrollBy(0, (-it.height*heightPercentage).toInt(), true) }
    }

    private fun scrollDownBy(heightPercentage: Float) {
        view?.let { it.smoothScrollBy(0, (it.height*heightPercentage).toInt(), true) }
    }

    /**
     * Works only while Scrolling. findPreviousStep leaves the live state at the new duration's
     * speed and step, which is why resetScrollState afterwards does not rebuild it.
     */
    private fun applyLowerStep(notifyServer: Boolean) {
        val songData = songData ?: return
        val scrollState = scrollState as? ScrollState.Scrolling ?: return
        val newDuration = findPreviousStep(scrollState, songData.duration)
        // 0 means computeScrollSpeed failed because scrollOffset is not positive, so nothing is
        // applied.
        if (newDuration == 0) return
        songData.applyDuration(newDuration)
        if (durationUpdater != null && songData is SongData.GsSongData) {
            try {
                // A null song here throws, and the catch below logs it instead of failing the
                // speed change.
                val message = songData.sa.song!!
                // The speed still changes locally when notifyServer is false or sync is disabled;
                // only the save is skipped.
                if (notifyServer && !isSyncDisabled) durationUpdater.saveSong(message).subscribeIgnoringResult()
            } catch (t: Exception) {
                logger2.errorWithThrowable("Can't update song duration", t)
            }
        }
        showScrollSpeed(newDuration)
        resetScrollState()
    }

    /**
     * Mirror of applyLowerStep, lengthening the duration so the scroll slows down.
     */
    private fun applyHigherStep(notifyServer: Boolean) {
        val songData = songData ?: return
        val scrollState = scrollState as? ScrollState.Scrolling ?: return
        val newDuration = findNextStep(scrollState, songData.duration)
        if (newDuration == 0) return
        songData.applyDuration(newDuration)
        if (durationUpdater != null && songData is SongData.GsSongData) {
            try {
                val message = songData.sa.song!!
                if (notifyServer && !isSyncDisabled) durationUpdater.saveSong(message).subscribeIgnoringResult()
            } catch (t: Exception) {
                logger2.errorWithThrowable("Can't update song duration", t)
            }
        }
        showScrollSpeed(newDuration)
        resetScrollState()
    }

    // Increases the duration until the scroll step actually changes
    private fun findNextStep(timerState: ScrollState.Scrolling, songDuration: Int): Int {
        var nextDuration = songDuration
        val stepCount = calcStepCount(timerState.scrollSpeed, timerState.timerStep)
        val duration = timerState.timerStep

        while (nextDuration < 500) {
            nextDuration++
            if(!computeScrollSpeed(timerState, nextDuration)) {
                return 0
            }

            val currentStepCount = calcStepCount(timerState.scrollSpeed, timerState.timerStep)
            if (stepCount != currentStepCount || duration != timerState.timerStep) {
                return nextDuration
            }
        }

        return 500
    }

    // Decreases the duration until the scroll step actually changes
    private fun findPreviousStep(timerState: ScrollState.Scrolling, songDuration: Int): Int {
        var nextDuration = songDuration
        val stepCount = calcStepCount(timerState.scrollSpeed, timerState.timerStep)
        val duration = timerState.timerStep

        while (nextDuration > 20) {
            nextDuration--
            if(!computeScrollSpeed(timerState, nextDuration)) {
                return 0
            }

            val currentStepCount = calcStepCount(timerState.scrollSpeed, timerState.timerStep)
            if (stepCount != currentStepCount || duration != timerState.timerStep) {
                break
            }
        }

        return nextDuration
    }

    /**
     * Units per tick for a speed in units per second. At speed 50 and a 24 ms step, 50*24/1000 =
     * 1.2, which rounds to 1.
     */
    private fun calcStepCount(scrollSpeed: Float, timerStep: Duration) : Int {
        return ((scrollSpeed*timerStep.inWholeMilliseconds)/1000).roundToInt()
    }

    /**
     * Inverse of calcStepCount: 2 units at speed 100 take 2000/100 = 20 ms.
     */
    private fun calcStepDuration(scrollSpeed: Float, stepCount: Int) : Duration {
        return ((1000*stepCount)/scrollSpeed).toInt().milliseconds
    }

    private fun resetIfNotPaused() {
        if (scrollState != ScrollState.Paused)
            resetScrollState()
    }

    /**
     * A new offset is run through refreshState, so a running scroll recomputes its speed for the
     * new distance.
     */
    fun updateScrollOffset(top: Int, scrollHeight: Int) {
        val view = view ?: return
        val height = view.lineCount
        if (scrollHeight > 0 && height > 0) {
            scrollOffset = scrollHeight - height
            refreshState()
            (currentView as ErrorView?)?.showErrorDialog()
        }
        updateArrowVisibility()
    }

    /**
     * Normally the faster direction means a lower duration. Swapped speed buttons reverse this.
     */
    private fun scrollSpeedUp(notifyServer: Boolean) {
        resetIfNotPaused()
        if (isReverseScroll) applyHigherStep(notifyServer) else applyLowerStep(notifyServer)
    }

    private fun scrollSpeedDown(notifyServer: Boolean) {
        resetIfNotPaused()
        if (isReverseScroll) applyLowerStep(notifyServer) else applyHigherStep(notifyServer)
    }

    /**
     * Scrolling is skipped while the view reports atTop or is already scrolling, or once
     * currentLine has reached scrollOffset. The timer keeps ticking in those cases.
     */
    private fun canScrollNow() : Boolean {
        val view = view ?: return false
        val scrollState = scrollState as? ScrollState.Scrolling ?: return false
        if (view.atTop || view.scrolling || view.currentLine >= scrollOffset || scrollState.scrollSpeed <= 0) {
            return false
        }
        return true
    }

    private fun toggleScrolling() {
        // isStarted is taken from shouldShowSongPaused. When it is false the state becomes Paused;
        // otherwise scrolling resumes. The flag is then inverted.
        val isStarted = scrollState.let { repository.shouldShowSongPaused }
        if (!isStarted) {
            setState(ScrollState.Paused)
        } else {
            resetScrollState()
        }
        logUsage(logger2, "S", if (isStarted) "play" else "pause")
        repository.shouldShowSongPaused = !isStarted
        (currentView as ErrorView?)?.showErrorDialog()
    }

    /**
     * Any touch event first ends a delay or countdown into Scrolling, unless the user paused.
     */
    override fun isSongAllowed(event: MotionEventWrapper): Boolean {
        resetIfNotPaused()
        return super.isSongAllowed(event)
    }

    private fun applySongData(songData: SongData) {
        // A different songGuid resets to Unitialized so that refreshState below restarts with the
        // new song's delay.
        if (songData.songGuid != this.songData?.songGuid) {
            setState(ScrollState.Unitialized)
        }
        this.songData = songData
        refreshState()
    }

    private fun refreshState() {
        // Unitialized and Finished pick Paused, a fresh start, or Finished. Scrolling recomputes
        // its speed and re-arms with the new step. Delay and Paused states are left alone.
        when (val scrollState = scrollState) {
            is ScrollState.Unitialized, is ScrollState.Finished -> {
                if (repository.shouldShowSongPaused) {
                    setState(ScrollState.Paused)
                } else if (scrollOffset > 0) {
                    restartScroll()
                } else setState(ScrollState.Finished)
            }
            is ScrollState.Scrolling -> {
                val songData = songData ?: return
                computeScrollSpeed(scrollState, songData.duration)
                scrollTimer.setPosition(scrollState.timerStep)
            }
            else -> { }
        }
    }

    private fun restartScroll() {
        val songData = songData ?: return
        // Starts with the song's own countdown. The speed display and top position are set at
        // once, while scrolling begins when the countdown ends.
        setState(ScrollState.InitialDelay(songData.delay))
        val stepCount = calcScrollSpeed(songData.duration)
        view?.setScrollSpeed(stepCount)
        view?.scrollTo(0, 0)
    }

    private fun showScrollSpeed(duration: Int) {
        val stepCount = calcScrollSpeed(duration)
        view?.setScrollSpeed(stepCount)
        view?.showLyrics(SongTextControl.ScrollSpeedIndicator, true, true)
        speedIndicatorTimer.setPosition(SPEED_INDICATOR_DELAY)
    }

    /**
     * Display value from duration. Duration 68 gives sqrt(48/0.048) = sqrt(1000), shown as 31.
     * Below 20 the root is NaN and shows as 0.
     */
    private fun calcScrollSpeed(duration: Int): Int {
        return sqrt((duration - 20)/0.048).toInt()
    }

    /**
     * Returns false only when there is no distance to scroll. Speed is treated as units per
     * second, so offset 3000 over duration 100 gives 30 and a step of 1000/30 = 33 ms.
     */
    private fun computeScrollSpeed(scrollState: ScrollState.Scrolling, duration: Int) : Boolean {
        if (scrollOffset <= 0) return false
        scrollState.scrollSpeed = scrollOffset.toFloat()/duration

        if (scrollState.scrollSpeed <= 0) return true

        // Ticks shorter than MIN_TIMER_STEP are merged into one tick scrolling several pixels
        scrollState.timerStep = calcStepDuration(scrollState.scrollSpeed, 1)
        if (scrollState.timerStep < MIN_TIMER_STEP) {
            val stepCount = calcStepCount(scrollState.scrollSpeed, MIN_TIMER_STEP)
            scrollState.timerStep = calcStepDuration(scrollState.scrollSpeed, stepCount)
        }

        return true
    }

    private fun setPlaying(playing: Boolean) { repository.shouldShowScrollSpeedButtons = playing }

    /**
     * Has an effect only from a delay or from Paused. A fresh Scrolling with zero speed, which
     * happens when the offset is not positive, becomes Finished instead.
     */
    private fun resetScrollState() {
        val songData = songData ?: return
        val duration = songData.duration
        when (scrollState) {
            is ScrollState.Scrolling -> { }
            is ScrollState.InitialDelay, is ScrollState.Paused, is ScrollState.PauseDelay -> {
                val scrollState = ScrollState.Scrolling(0f, Duration.ZERO)
                computeScrollSpeed(scrollState, duration)
                if (scrollState.scrollSpeed != 0f)
                    setState(scrollState)
                else
                    setState(ScrollState.Finished)
            }
            else -> { }
        }
    }

    private fun hasSpeedControl() = repository.shouldShowScrollSpeedButtons

    /**
     * The Scrolling and delay cases are mutable data classes that are changed in place. Paused is
     * compared by equality in several checks.
     */
    sealed class ScrollState {
        data object Unitialized : ScrollState()
        data object Finished : ScrollState()
        data object Paused : ScrollState()
        data class Scrolling(var scrollSpeed: Float, var timerStep: Duration) : ScrollState()
        data class InitialDelay(var delay: Int) : ScrollState()
        data class PauseDelay(var delay: Int) : ScrollState()
    }

    companion object {
        /**
         * How long the speed indicator stays visible after a change.
         */
        private val SPEED_INDICATOR_DELAY = 2.seconds
        /**
         * Delay before a held arrow repeats its step.
         */
        private val ARROW_HOLD_INTERVAL = 10.milliseconds
        /**
         * Shortest scroll tick. Faster speeds scroll several units per tick instead.
         */
        private val MIN_TIMER_STEP = 24.milliseconds
        /**
         * Length of one countdown tick in InitialDelay and PauseDelay.
         */
        private val PAUSE_DELAY = 1.seconds
    }
}
