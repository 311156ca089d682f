/*
 * Confirms quitting when the QuitApp menu action is checked and binds the resulting dialog.
 * isFeatureAvailable shows a message with quit and cancel texts through DialogViewDefaults and
 * claims that action, and it passes every other action to the base class. select binds the
 * matching ItemDialogView. onItemRemoved then hides the router's progress, and onItemEdited drops
 * the link. Unlike its sibling presenters, it overrides neither isEnabled nor getCount2, so it
 * only reacts to the menu action.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener

class QuitAppPresenter(
  scope: Scope,
  private val router: BaseRouter,
) : BasePresenter2(scope),
  ItemSelectionListener {
  companion object {
    private const val message = "QAA.QADT"
  }

  private var view: BaseView? = null
  private var dialog: ItemDialogView? = null

  init {
    // Accepts any view and always returns true.
    registerViewHandler { view ->
      this.view = view

      true
    }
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
   * Only hides progress through the router; the dialog stays bound until onItemEdited or
   * detachView.
   */
  override fun onItemRemoved(dialog: ItemDialogView) {
    router.setProgressVisible(false)
  }

  /**
   * Returns true for QuitApp even when no view is attached, in which case nothing is shown.
   */
  override fun isFeatureAvailable(action: MenuAction) =
      when (action) {
        MenuAction.QuitApp -> {
          view?.run {
            // The title is null and a fourth option is omitted, unlike the three-choice messages
            // in the other presenters.
            DialogViewDefaults.showMessage(this, message, null,
                resources.quitAppMessage(), resources.quitText(), resources.cancelText(), null, true)
          }

          true
        }
        else -> super.isFeatureAvailable(action)
      }

  override fun detachView() {
    super.detachView()

    view = null

    clearDialog()
  }

  override fun getItems() = mutableListOf(message).apply {
    addAll(super.getItems())
  }

  /**
   * True while a dialog is bound, whatever the base class reports.
   */
  override fun isEmpty2(): Boolean {
    return dialog != null || super.isEmpty2()
  }

  private fun clearDialog() {
    val dialog = dialog
    if (dialog != null) {
      dialog.setSelectionListener(null)

      this.dialog = null
    }
  }
}
