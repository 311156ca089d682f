/*
 * Reminds the user that the song database is outdated and handles the three choices in the
 * reminder dialog. When the view attaches, the last-reminded time is loaded once from storage.
 * getCount2 returns 20 only after the database has finished loading, the reminder is enabled and
 * three time gaps have passed. isEnabled stamps dbOutdatedDialogTime and shows the message, and
 * select binds the matching ItemDialogView so its callbacks reach this presenter.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.utils.currentUnixTime

class DbOutOfDatePresenter(scope: Scope) : BasePresenter2(scope),
  ItemSelectionListener {
  companion object {
    private const val message = "DIOODAA.DT"
  }

  /**
   * Stays null until storage emits; while null, getCount2 falls back to the base count.
   */
  private var lastReminded: Int? = null
  private var view: BaseView? = null
  private var dialog: ItemDialogView? = null

  init {
    registerViewHandler { view ->
      if (lastReminded == null) {
        // Loaded only while still null, so attaching the view again does not add a second
        // subscription.
        storage.loadSongDetails().subscribe { lastReminded = it }.addDisposable()
      }

      // Accepts any view, so this handler always returns true.
      this.view = view

      true
    }
  }

  override fun isEnabled(): Boolean {
    val view = view ?: return false
    logMessage("Shown")

    val utcNow = currentUnixTime()
    // The stamp makes getCount2 wait at least one day before returning 20 again.
    repository.dbOutdatedDialogTime = utcNow

    DialogViewDefaults.showMessage(
      view, message, null,
      resources.dbOutdatedMessage(), resources.syncNowText(),
      resources.remindLaterText(), resources.noThanksText()
    )

    return true
  }

  override fun select(tag: String, dialogView: ScreenArgs) {
    if (tag == message && dialogView is ItemDialogView) {
      this.dialog = dialogView

      dialogView.setSelectionListener(this)
    }
  }

  override fun onItemEdited(dialog: ItemDialogView) {
    clearDialog()
  }

  /**
   * Turns the reminder off, after which getCount2 always takes the base branch.
   */
  override fun onItemMoved(dialog: ItemDialogView) {
    logMessage("Never remind")
    repository.isDbOutdatedReminderEnabled = false
  }

  /**
   * Only logs; the stamp set in isEnabled already delays the next showing by a day.
   */
  override fun onItemAdded(dialog: ItemDialogView) {
    logMessage("Remind later")
  }

  override fun onItemRemoved(dialog: ItemDialogView) {
    logMessage("Sync now")

    // Success is ignored; an error is shown only if a view is still attached when it arrives.
    interactor.setAccepted(false).subscribe(
      { },
      { error ->
        val view = view
        if (view != null) {
          ScreenMessages.showError(
            view, resources,
            error, true
          )
        }
      }
    )
  }

  override fun detachView() {
    super.detachView()

    view = null

    // Unbinds the dialog after the view is dropped, so no dialog callbacks stay registered after
    // detach.
    clearDialog()
  }

  override fun getItems() = mutableListOf(message).apply {
    addAll(super.getItems())
  }

  override fun isEmpty2() = dialog != null || super.isEmpty2()

  override fun getCount2() = when {
    storage.getDbState().value == SongsModel.InitState.InitComplete &&
        repository.isDbOutdatedReminderEnabled -> {
      val now = currentUnixTime()
      val last = repository.installDate

      // 24 * 3600 = 86,400 seconds, so nothing happens during the first day after install.
      when (now - last > 24 * 3600) {
        true -> {
          val lastReminded = lastReminded

          // Example: lastReminded 13 days ago (1,123,200 s > 1,036,800 s) and last shown 2 days
          // ago give 20; a null lastReminded gives the base count.
          when (lastReminded != null &&
              now - lastReminded > 12 * 24 * 3600 &&
              now - repository.dbOutdatedDialogTime > 24 * 3600) {
            true -> 20
            else -> super.getCount2()
          }
        }

        else -> super.getCount2()
      }
    }
    else -> super.getCount2()
  }

  private fun clearDialog() {
    val dialog = dialog
    if (dialog != null) {
      dialog.setSelectionListener(null)

      this.dialog = null
    }
  }

  private fun logMessage(message: String) =
      logUsage(logger2, "DbIsOutOfDateDialog", "OOD: $message")
}
