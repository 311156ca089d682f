/*
 * Asks the user to rate the app once usage thresholds are met and handles the three answers.
 * getCount2 returns 90 while needRateDialog is positive, there have been more than 10 launches,
 * the install is over 14 days old and a day has passed since rateDialogDate. isEnabled shows the
 * titled message, and select binds the matching ItemDialogView and stamps the date. Declining or
 * rating sets needRateDialog to 0, while "remind later" only restamps the date.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.utils.currentUnixTime

class RateAppPresenter(scope: Scope, private val router: MainRouter) : BasePresenter2(scope),
  ItemSelectionListener {
  companion object {
    private const val message = "RAA.RADT"
  }

  /**
   * Read once at construction; launches or reinstalls after that are not seen by getCount2.
   */
  private val launchCount = repository.appStartCount
  private val installTime = repository.installDate

  private var dialog: ItemDialogView? = null
  private var view: BaseView? = null

  init {
    // Accepts any view and always returns true.
    registerViewHandler { view ->
      this.view = view

      true
    }
  }

  override fun isEnabled(): Boolean {
    val view = view ?: return false
    logMessage("Shown")
    DialogViewDefaults.showMessage(view, message, resources.rateAppTitle(),
            resources.rateAppMessage(), resources.rateNowText(),
            resources.remindLaterText(), resources.noThanksText())

    return true
  }

  override fun select(tag: String, dialogView: ScreenArgs) {
    if (tag == message && dialogView is ItemDialogView) {
      this.dialog = dialogView

      dialogView.setSelectionListener(this)

      // Showing the dialog also postpones the next reminder
      repository.rateDialogDate = currentUnixTime()
    }
  }


  override fun onItemEdited(dialog: ItemDialogView) {
    clearDialog()
  }

  /**
   * Zero makes getCount2 take the base branch from then on.
   */
  override fun onItemMoved(dialog: ItemDialogView) {
    logMessage("No, thanks")
    repository.needRateDialog = 0
  }

  override fun onItemAdded(dialog: ItemDialogView) {
    logMessage("Remind later")
    // Same stamp as in select, so choosing this only moves the one-day wait forward.
    repository.rateDialogDate = currentUnixTime()
  }

  override fun onItemRemoved(dialog: ItemDialogView) {
    logMessage("Rate now")
    repository.needRateDialog = 0
    // The flag is cleared before routing, so the prompt ends even if opening the rating screen
    // fails.
    router.openRateApp()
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

  /**
   * Example: 11 launches, installed 15 days ago (1,296,000 s > 1,209,600 s) and last stamped 2
   * days ago give 90. Exactly 10 launches fail the strict check.
   */
  override fun getCount2() = when {
    repository.needRateDialog > 0 -> {
      val now = currentUnixTime()
      when (launchCount > 10 &&
          now - installTime > 14 * 24 * 3600 &&
          now - repository.rateDialogDate > 24 * 3600) {
        true -> 90
        else -> super.getCount2()
      }
    }
    else -> super.getCount2()
  }

  /**
   * Detaches the listener before dropping the reference, so a closed dialog no longer calls back
   * into this presenter.
   */
  private fun clearDialog() {
    val dialog = dialog
    if (dialog != null) {
      dialog.setSelectionListener(null)

      this.dialog = null
    }
  }

  private fun logMessage(message: String) =
    logUsage(logger2, "RateDialog", "RD: $message")
}
