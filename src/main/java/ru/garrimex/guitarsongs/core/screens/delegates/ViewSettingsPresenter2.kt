/*
 * Opens the view-settings tabs dialog when the ViewSettings menu action fires, through the
 * attached MessageView. It also tracks that dialog while it is shown. The view hands the dialog
 * back through select, which registers this presenter as its tab listener, and any tab change
 * calls router.onResume. The dialog reference is held until onTabReset or detachView. While it is
 * held, isEmpty2 reports true.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.LibraryTab
import ru.garrimex.guitarsongs.core.screens.dialogs.TabListener
import ru.garrimex.guitarsongs.core.screens.dialogs.TabsDialogView

class ViewSettingsPresenter2(
    scope: Scope,
    private val router: Refreshable,
) : BasePresenter2(scope),
    TabListener {

    companion object {
        private const val VIEW_SETTINGS_TABS = "MyVSA.VDT"
    }

    private var settingsView: MessageView? = null
    private var dialog: TabsDialogView? = null

    init {
        // Keeps the view only when it is a MessageView; other view types are left for other
        // handlers.
        registerViewHandler(this) { view: BaseView ->
            if (view is MessageView) {
                setSettingsView(view)
                true
            } else {
                false
            }
        }
    }

    private fun setSettingsView(view: MessageView) {
        settingsView = view
    }

    private fun clearDialog() {
        dialog?.setTabListener(null)
        dialog = null
    }

    override fun onTabChanged(dialog: TabsDialogView, mode: LibraryTab) {
        // The chosen tab is not read here; every change just triggers router.onResume.
        router.onResume()
    }

    override fun onStart() {
        super.onStart()
        // The ViewSettings entry is always flagged true when the screen starts.
        currentView?.setSortOrder(MenuAction.ViewSettings, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when (action) {
            MenuAction.ViewSettings -> {
                // With no MessageView attached nothing is shown, yet the action still counts as
                // handled.
                settingsView?.showMessage(VIEW_SETTINGS_TABS)
                return true
            }

            else -> return super.isFeatureAvailable(action)
        }
    }

    override fun getItems(): List<String> {
        // The tag goes ahead of super's items so the reattached tabs dialog is routed to select
        // here.
        val res = mutableListOf<String>().apply { add(VIEW_SETTINGS_TABS) }
        res.addAll(super.getItems())
        return res
    }

    override fun isEmpty2(): Boolean {
        // True while the tabs dialog is tracked, in addition to whatever super reports.
        return dialog != null || super.isEmpty2()
    }

    override fun detachView() {
        super.detachView()
        settingsView = null
        // Detaches the listener before dropping the dialog so it no longer calls back after the
        // view is gone.
        clearDialog()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        when (tag) {
            // The dialog is kept only when it is a TabsDialogView; other tags and types are
            // ignored.
            VIEW_SETTINGS_TABS -> if (dialogView is TabsDialogView) {
                dialog = dialogView
                dialogView.setTabListener(this)
            }
        }
    }

    override fun onTabReset(dialog: TabsDialogView) {
        // A reset releases the dialog, so isEmpty2 stops counting it.
        clearDialog()
    }
}
