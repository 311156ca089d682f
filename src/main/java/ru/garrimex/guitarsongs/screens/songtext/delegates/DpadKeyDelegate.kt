/*
 * Turns hardware key presses on the song text screen into menu actions, using repository tables
 * that map key codes to a primary and an alternate PedalAction. isSelected either reuses the
 * pending ClickGuard for the same key or builds a new one, then lets the guard judge the tap. A
 * tap the guard does not consume stays in currentAction, and dpadHelper is armed with
 * SongTextTimings.delay. onProgress later runs that action once and clears it, so currentAction is
 * the only state shared between a key press and the timer. Each resolved action logs its use and
 * dispatches the MenuAction of the same name through ParentActionPresenter.
 */
package ru.garrimex.guitarsongs.screens.songtext.delegates

import android.view.KeyEvent
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.audio.PlaybackState
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.PedalAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.ClickGuard
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.AudioPlayerInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextScreenPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextTimings
import ru.garrimex.guitarsongs.core.utils.CallbackHelper
import ru.garrimex.guitarsongs.core.utils.HandlerTimer
import ru.garrimex.guitarsongs.core.utils.PlaybackListener

class DpadKeyDelegate(scope: Scope, private val actionInteractor: ParentActionPresenter,
                      private val audioPlayerInteractor: AudioPlayerInteractor):
    CompositePresenter(scope), SongTextScreenPresenter, PlaybackListener {
    companion object

    private var currentAction: ClickGuard? = null

    /**
     * Lists of (key code, PedalAction) pairs, read once at construction; for a repeated key code
     * only the first pair is used.
     */
    private val keyCodeMappings = repository.dpadActions
    private val keyCodeAlternateMappings = repository.dpadDoubleActions

    /**
     * This delegate is the timer's listener, set in init; onProgress is where a pending action
     * finally runs.
     */
    private val dpadHelper = HandlerTimer()

    init {
        dpadHelper.setListener(this)
    }

    /**
     * A second press of the same key while its action is still pending goes to the existing
     * ClickGuard, which also holds the alternate action; a different key code starts a new guard
     * and replaces currentAction.
     */
    private fun findPendingAction(keyCode: Int): ClickGuard? {
        if (currentAction?.code == keyCode) return currentAction
        return null
    }

    /**
     * While playback is Playing, the volume keys get no action, so both isSelected and
     * isItemEnabled report them as unhandled. A key also gets no action when it has no primary
     * mapping or its PedalAction has no handler here; a missing alternate only leaves the guard's
     * third argument null.
     */
    private fun createKeyAction(keyCode: Int): ClickGuard? {
        val scrolling = audioPlayerInteractor.state == PlaybackState.Playing
        if (scrolling && keyCode == KeyEvent.KEYCODE_VOLUME_UP) return null
        if (scrolling && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) return null
        val keyMapping = findMapping(keyCode) ?: return null
        val keyActionIntention = keyMapping.actionFor() ?: return null
        val alternateMapping = findAlternateMapping(keyCode)
        return ClickGuard(keyCode,
            keyActionIntention,
            alternateMapping?.actionFor()
        )
    }

    /**
     * A null receiver, and any PedalAction not listed, maps to null, which createKeyAction treats
     * as an unhandled key.
     */
    private fun PedalAction?.actionFor(): (() -> Unit)? {
        return when (this) {
            PedalAction.EZoomIn -> ::zoomInAction
            PedalAction.EZoomOut -> ::zoomOutAction
            PedalAction.EScrollUp -> ::scrollUpAction
            PedalAction.EScrollDown -> ::scrollDownAction
            PedalAction.EScrollScreenUp -> ::scrollScreenUpAction
            PedalAction.EScrollScreenDown -> ::scrollScreenDownAction
            PedalAction.EScrollSpeedUp -> ::speedUpAction
            PedalAction.EScrollSpeedDown -> ::speedDownAction
            PedalAction.EPauseScroll -> ::pauseScrollingAction
            PedalAction.ERestartScroll -> ::restartScrollingAction
            PedalAction.EPrevPage -> ::swipePrevAction
            PedalAction.ENextPage -> ::swipeNextAction
            else -> null
        }
    }

    private fun zoomInAction() {
        logger2.logUsage("dpad", "action: ZoomIn")
        actionInteractor.dispatchAction(MenuAction.ZoomIn)
    }

    private fun zoomOutAction() {
        logger2.logUsage("dpad", "action: ZoomOut")
        actionInteractor.dispatchAction(MenuAction.ZoomOut)
    }

    private fun swipePrevAction() {
        logger2.logUsage("dpad", "action: SwipePrev")
        actionInteractor.dispatchAction(MenuAction.SwipePrev)
    }

    private fun swipeNextAction() {
        logger2.logUsage("dpad", "action: SwipeNext")
        actionInteractor.dispatchAction(MenuAction.SwipeNext)
    }

    private fun scrollUpAction() {
        logger2.logUsage("dpad", "action: ScrollUp")
        actionInteractor.dispatchAction(MenuAction.ScrollUp)
    }

    private fun scrollDownAction() {
        logger2.logUsage("dpad", "action: ScrollDown")
        actionInteractor.dispatchAction(MenuAction.ScrollDown)
    }

    private fun scrollScreenUpAction() {
        logger2.logUsage("dpad", "action: ScrollScreenUp")
        actionInteractor.dispatchAction(MenuAction.ScrollScreenUp)
    }

    private fun scrollScreenDownAction() {
        logger2.logUsage("dpad", "action: ScrollScreenDown")
        actionInteractor.dispatchAction(MenuAction.ScrollScreenDown)
    }

    private fun speedUpAction() {
        logger2.logUsage("dpad", "action: SpeedUp")
        actionInteractor.dispatchAction(MenuAction.SpeedUp)
    }

    private fun speedDownAction() {
        logger2.logUsage("dpad", "action: SpeedDown")
        actionInteractor.dispatchAction(MenuAction.SpeedDown)
    }

    private fun pauseScrollingAction() {
        logger2.logUsage("dpad", "action: PauseScrolling")
        actionInteractor.dispatchAction(MenuAction.PauseScrolling)
    }

    private fun restartScrollingAction() {
        logger2.logUsage("dpad", "action: RestartScrolling")
        actionInteractor.dispatchAction(MenuAction.RestartScrolling)
    }

    /**
     * Logs every lookup, misses included (found = null), and isItemEnabled triggers it too.
     */
    private fun findMapping(keyCode: Int): PedalAction? {
        val found = keyCodeMappings.firstOrNull { it.first == keyCode }?.second
        logger2.logUsage("dpad", "code: $keyCode, found = $found")
        return found
    }

    private fun findAlternateMapping(keyCode: Int): PedalAction? {
        return keyCodeAlternateMappings.firstOrNull { it.first == keyCode }?.second
    }

    override fun clearSelection() {
        super.clearSelection()
        dpadHelper.stop()
    }

    /**
     * Example: with the pair (DPAD_UP, EScrollUp), the first press builds ClickGuard(DPAD_UP,
     * ::scrollUpAction, alternate). If onTap returns false, the guard is kept and the timer is
     * armed. When it fires, onProgress calls runSingle, which dispatches MenuAction.ScrollUp. If
     * onTap returns true, nothing stays pending. In both cases the key counts as handled.
     */
    override fun isSelected(keyCode: Int): Boolean {
        var action = findPendingAction(keyCode) ?: createKeyAction(keyCode)
        if (action == null) return false
        action = if (action.onTap()) null else {
            dpadHelper.setPosition(SongTextTimings.delay)
            action
        }
        currentAction = action
        return true
    }

    /**
     * Builds and discards a guard only to test whether the key maps to an action; currentAction is
     * left untouched.
     */
    override fun isItemEnabled(keyCode: Int): Boolean {
        val result = createKeyAction(keyCode) != null
        return result
    }

    /**
     * Clearing afterwards means the next press of the key starts a fresh guard rather than reusing
     * one that already ran.
     */
    override fun onProgress() {
        currentAction?.runSingle()
        currentAction = null
    }

    override fun onFinished() {
        CallbackHelper.addListener(this)
    }
}
