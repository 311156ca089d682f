/*
 * Adds a view-settings entry to a presenter. Its item key is placed first in getItems, and
 * selecting the ViewSettings action passes that key to the attached ErrorView. When that item is
 * selected with a TabsDialogView, the presenter subscribes to the dialog's tab events. Tab changes
 * call router.onCreate, and a tab reset or detachView unsubscribes and drops the dialog.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.LibraryTab
import ru.garrimex.guitarsongs.core.screens.dialogs.TabListener
import ru.garrimex.guitarsongs.core.screens.dialogs.TabsDialogView

/**
 * View Settings Action Presenter
 */
class ViewSettingsPresenter (scope: Scope, private val router : InvokeCallback) :
    BasePresenter2(scope), TabListener {
    private var settingsView: ErrorView? = null
    private var dialog: TabsDialogView? = null

    init {
        // keeps a reference to the attached view when it is a settings view
        registerViewHandler { view ->
            if (view is ErrorView) {
                settingsView = view
                true
            } else {
                false
            }
        }
    }

    override
    fun isEmpty2(): Boolean {
        // Reports true while a tabs dialog is held, whatever the base result is.
        return dialog != null || super.isEmpty2()
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when (action) {
            MenuAction.ViewSettings -> {
                settingsView?.showError2("MVSA.VDT")
                return true
            }

            else -> return super.isFeatureAvailable(action)
        }
    }

    override
    fun getItems(): MutableList<String> {
        // The settings key comes before the base items.
        val attr = mutableListOf<String>("MVSA.VDT")
        attr.addAll(super.getItems())
        return attr
    }

    override
    fun detachView() {
        super.detachView()
        settingsView = null
        clearDialog()
    }

    /**
     * Unsubscribes before dropping the reference, so a dialog that is still alive no longer calls
     * back into this presenter.
     */
    private fun clearDialog() {
        dialog?.setTabListener(null)
        dialog = null
    }

    override
    fun onTabChanged(dialog: TabsDialogView, mode: LibraryTab) {
        router.onCreate()
    }

    override
    fun onStart() {
        super.onStart()
        // Marks the ViewSettings action with true on every start.
        currentView?.setSortOrder(MenuAction.ViewSettings, true)
    }

    override
    fun select(tag: String, dialogView : ScreenArgs) {
        when (tag) {
            "MVSA.VDT" -> {
                // Only a TabsDialogView is kept; any other view for this tag is ignored, and so is
                // every other tag.
                if (dialogView is TabsDialogView) {
                    this.dialog = dialogView
                    dialogView.setTabListener(this)
                }
            }
        }
    }

    override
    fun onTabReset(dialog: TabsDialogView) {
        clearDialog()
    }

    companion object
}
