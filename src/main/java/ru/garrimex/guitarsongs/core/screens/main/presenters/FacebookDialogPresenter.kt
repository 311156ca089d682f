/*
 * Prompts the user to join a support group and sends each answer to a route or a postponement.
 * getCount2 returns 99 only while needSupportGroupDialog is positive and the launch-count,
 * install-age and last-shown checks all pass. isEnabled asks the MainMenuRouter view to run the
 * message tag as a menu action, and select binds the matching PlayerControlView. Two callbacks
 * postpone the prompt by stamping supportGroupDialogDate. The other three set
 * needSupportGroupDialog to 0, which ends the prompt for good.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.PlayerControlHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.PlayerControlView
import ru.garrimex.guitarsongs.core.utils.currentUnixTime

class FacebookDialogPresenter(scope: Scope, private val router: MainRouter) : BasePresenter2(scope),
  PlayerControlHandler {
  companion object {
    private const val message = "OTJSGA.ODT"
  }

  /**
   * Both values are read once at construction, so later changes in the repository are not seen by
   * getCount2.
   */
  private val launchCount = repository.appStartCount
  private val installTime = repository.installDate

  private var dialog: PlayerControlView? = null
  private var view: MainMenuRouter? = null

  init {
    // Claims only a MainMenuRouter view; other views return false.
    registerViewHandler { view ->
      when (view) {
        is MainMenuRouter -> {
          this.view = view

          true
        }
        else -> false
      }
    }
  }

  override fun isEnabled(): Boolean {
    val view = view ?: return false
    logMessage("Shown")
    view.onMenuAction(message)

    return true
  }

  override fun select(tag: String, dialogView: ScreenArgs) {
    if (tag == message && dialogView is PlayerControlView) {
      this.dialog = dialogView

      dialogView.setControlHandler(this)
    }
  }

  override fun onPause(dialog: PlayerControlView) {
    clearDialog()
  }

  /**
   * Stamps the time but keeps needSupportGroupDialog, so the prompt can return after a day.
   */
  override fun onStop(dialog: PlayerControlView) {
    logMessage("Cancel")
    repository.supportGroupDialogDate = currentUnixTime()
  }

  override fun onPlay(dialog: PlayerControlView) {
    logMessage("Facebook")

    // Region 19 opens search; any other region opens home.
    when (settings.regionId) {
      19 ->
        router.openSearch()
      else ->
        router.openHome()
    }

    // Zero stops getCount2 from ever returning 99 again.
    repository.needSupportGroupDialog = 0
  }

  override fun onPrevious(dialog: PlayerControlView) {
    logMessage("Remind later")
    repository.supportGroupDialogDate = currentUnixTime()
  }
  /**
   * Opens history and, like onPlay, ends the prompt permanently.
   */
  override fun onNext(dialog: PlayerControlView) {
    logMessage("Vk")
    router.openHistory()

    repository.needSupportGroupDialog = 0
  }

  /**
   * Closing also counts as a final answer and ends the prompt.
   */
  override fun onSeek(dialog: PlayerControlView) {
    logMessage("Close")
    repository.needSupportGroupDialog = 0
  }

  override fun detachView() {
    super.detachView()

    view = null

    clearDialog()
  }

  override fun getItems() = mutableListOf(message).apply {
    addAll(super.getItems())
  }

  override fun isEmpty2() = dialog != null || super.isEmpty2()

  override fun getCount2(): Int {
    return when {
      // Example: 4 launches, installed 3 days ago (259,200 s > 172,800 s) and last stamped 2 days
      // ago give 99. Exactly 3 launches fail the strict check.
      repository.needSupportGroupDialog > 0 -> {
        val now = currentUnixTime()
        when (launchCount > 3 &&
                now - installTime > 2 * 24 * 3600 &&
                now - repository.supportGroupDialogDate > 24 * 3600) {
          true -> 99
          else -> super.getCount2()
        }
      }
      else -> super.getCount2()
    }
  }

  private fun clearDialog() {
    val dialog = dialog
    if (dialog != null) {
      dialog.setControlHandler(null)

      this.dialog = null
    }
  }

  private fun logMessage(message: String) =
    logUsage(logger2, "FacebookDialog", "FD: $message")
}
