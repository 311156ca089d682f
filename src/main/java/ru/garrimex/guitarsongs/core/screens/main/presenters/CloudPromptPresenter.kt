/*
 * Decides when to prompt on a main input screen and binds the dialog that appears. Attaching a
 * MainInputView that has a selection sets shouldPrompt and schedules a refresh, and while the flag
 * holds getCount2 returns 15. isEnabled clears the flag and sends the message tag to setQuery.
 * select then binds the matching PlayerStateView, and onStateRequested unbinds it and refreshes
 * the view.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.PlayerStateHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.PlayerStateView

class CloudPromptPresenter(scope: Scope) : BasePresenter2(scope),
  PlayerStateHandler {
  companion object {
    /**
     * Key that select matches against and that getItems lists first.
     */
    private const val message = "CPDA.PDT"
  }

  private var shouldPrompt = false
  private var view: MainInputView? = null
  private var dialog: PlayerStateView? = null

  init {
    // Claims only a MainInputView and returns false for any other view.
    registerViewHandler { view ->
      when (view) {
        is MainInputView -> {
          this.view = view

          shouldPrompt = view.hasSelection()
          if (shouldPrompt) runWhenActive {
            view.onRefresh()
          }

          true
        }
        else -> false
      }
    }
  }

  override fun isEnabled(): Boolean {
    // With no attached view this returns false and leaves shouldPrompt set.
    val view = view ?: return false

    shouldPrompt = false
    view.setQuery(message)

    return true
  }

  override fun select(tag: String, dialogView: ScreenArgs) {
    if (tag == message && dialogView is PlayerStateView) {
      this.dialog = dialogView

      dialogView.setStateHandler(this)
    }
  }

  override fun onStateRequested(dialog: PlayerStateView) {
    // Unbinds first, so isEmpty2 stops counting the dialog before the refresh runs.
    clearDialog()

    val view = view ?: return
    view.onRefresh()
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
   * A bound dialog makes this true whatever the base class reports.
   */
  override fun isEmpty2() = dialog != null || super.isEmpty2()

  override fun getCount2() = when {
    shouldPrompt -> 15
    else -> super.getCount2()
  }

  private fun clearDialog() {
    val dialog = dialog
    if (dialog != null) {
      dialog.setStateHandler(null)

      this.dialog = null
    }
  }
}
