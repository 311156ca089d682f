/*
 * Adds a view-settings menu entry and tracks the settings tabs dialog while it is open. Handling
 * the entry sets the title view's title to the dialog tag. When a TabsDialogView is later reported
 * under that tag through select, this presenter becomes its tab listener, and any tab change calls
 * onPause on the Loadable router. The bound dialog counts as pending state in isEmpty2 and is
 * released on tab reset or on detach.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.LibraryTab
import ru.garrimex.guitarsongs.core.screens.dialogs.TabListener
import ru.garrimex.guitarsongs.core.screens.dialogs.TabsDialogView

class SettingsPresenter(
    scope: Scope,
    private val router: Loadable
) : BasePresenter2(scope), TabListener {
    companion object {
        /**
         * This single key serves as the title in isFeatureAvailable, as the entry in getItems and
         * as the match in select.
         */
        private const val FilesSettingsDialogTag = "FVSA.VDT"
    }
    init {
        registerViewHandler { baseView ->
            if (baseView is TitleView) {
                view = baseView
                true
            } else false
        }
    }

    private var view: TitleView? = null
    private var dialog: TabsDialogView? = null

    private fun clearDialog() {
        // The listener is unregistered before the reference is dropped, so the dialog stops
        // calling back into this presenter.
        dialog?.setTabListener(null)
        dialog = null
    }

    override fun onTabChanged(dialog: TabsDialogView, mode: LibraryTab) {
        router.onPause()
    }

    override fun onStart() {
        super.onStart()
        currentView?.setSortOrder(MenuAction.ViewSettings, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when(action) {
            MenuAction.ViewSettings -> {
                view?.setTitle(FilesSettingsDialogTag)
                return true
            }
            else -> return super.isFeatureAvailable(action)
        }
    }

    override fun getItems(): List<String> {
        // This presenter's tag comes first, ahead of the tags from the base class.
        val result = mutableListOf(FilesSettingsDialogTag)
        result.addAll(super.getItems())
        return result
    }

    override fun isEmpty2(): Boolean {
        // Reports true while a dialog is bound, whatever the base class says.
        return this.dialog != null || super.isEmpty2()
    }

    override fun detachView() {
        super.detachView()
        view = null
        // The dialog is released together with the view, so a dialog outliving the screen keeps no
        // link to this presenter.
        clearDialog()
    }

    /**
     * Binds only a TabsDialogView shown under the settings tag; the binding is dropped again on
     * tab reset or in detachView.
     */
    override fun select(tag: String, dialogView: ScreenArgs) {
        if (tag == FilesSettingsDialogTag) {
            if (dialogView is TabsDialogView) {
                this.dialog = dialogView
                dialogView.setTabListener(this)
            }
        }
    }

    override fun onTabReset(dialog: TabsDialogView) {
        clearDialog()
    }
}
