/*
 * Presenter for the sync settings screen. It shows the sync email and a summary of the chosen data
 * kinds on a credentials view, and stores the sync flags in the repository. Dialogs arrive through
 * select by tag, and the presenter keeps references to them so it gets their callbacks. Picking
 * either kind marked (*) opens a password dialog. Removing that dialog with no email starts
 * sign-in, and a sign-in result with no email clears those two flags.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionView

class SyncSettingsPresenter(
    scope: Scope,
    private val router: SettingsNavigation
) : CompositePresenter(scope),
    SettingsPresenter,
    ItemSelectionListener,
    ItemSelectionHandler {

    companion object {
        /**
         * Tags identify the two dialogs; select matches on them and getItems lists them.
         */
        private const val SYNC_SELECTION = "SySP.CSD"
        private const val PASSWORD = "SySP.PDWDT"
    }

    /**
     * Set only while a SettingsCredentialsView is attached, so every view call is null-safe.
     */
    private var view: SettingsCredentialsView? = null
    /**
     * Held from select until dismissed or detached; while held, isEmpty2 reports true.
     */
    private var syncDialog: ItemSelectionView? = null
    private var passwordDialog: ItemDialogView? = null

    init {
        // Returns true only for a SettingsCredentialsView; other candidates give false and are
        // left for other handlers.
        registerViewHandler { candidate ->
            (candidate as? SettingsCredentialsView)?.let { typedView ->
                view = typedView
                typedView.showEmailError(repository.emailForSync)
                typedView.showPasswordError(getSelectionText())
                true
            } ?: false
        }
    }

    /**
     * Dialog callbacks are unhooked too, so a dialog that outlives the view no longer calls into
     * this presenter.
     */
    override fun detachView() {
        super.detachView()
        view = null
        dismissSyncDialog()
        dismissPasswordDialog()
    }

    override fun isEmpty2(): Boolean =
        syncDialog != null || passwordDialog != null || super.isEmpty2()

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        when (location) {
            // An empty email means no sign-in, so the two (*) kinds are switched off before the
            // view is refreshed.
            ScreenType.SignInScreen -> {
                val email = repository.emailForSync
                if (email.isEmpty()) {
                    repository.shouldSyncSeds = false
                    repository.shouldSyncMsds = false
                }
                runWhenActive {
                    view?.showEmailError(email)
                    view?.showPasswordError(getSelectionText())
                }
            }
            else -> Unit
        }
    }

    /**
     * Both handled actions run their side effect and return true; other actions defer to the
     * parent.
     */
    override fun isFeatureAvailable(action: MenuAction): Boolean =
        when (action) {
            MenuAction.SignIn -> {
                router.openSignIn()
                true
            }
            MenuAction.ChangeSyncData -> {
                showSyncDialog()
                true
            }
            else -> super.isFeatureAvailable(action)
        }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        // A tag alone is not enough; the dialog must also be of the matching type, otherwise
        // nothing is stored.
        when {
            tag == SYNC_SELECTION && dialogView is ItemSelectionView -> {
                syncDialog = dialogView
                dialogView.setSelectionHandler(this)
            }
            tag == PASSWORD && dialogView is ItemDialogView -> {
                passwordDialog = dialogView
                dialogView.setSelectionListener(this)
            }
            else -> Unit
        }
    }

    override fun onItemRemoved(dialog: ItemDialogView) {
        // Other dialogs, or a set email, leave nothing to do.
        if (dialog == passwordDialog && repository.emailForSync.isEmpty()) {
            isFeatureAvailable(MenuAction.SignIn)
        }
    }

    override fun onSelectionStart(dialog: ItemSelectionView) {
        // A new selection drops the link to the current sync dialog before results come in.
        dismissSyncDialog()
    }

    override fun onSelectionChanged(dialog: ItemSelectionView) = Unit

    override fun onSelectionEnd(dialog: ItemSelectionView) = Unit

    override fun onItemEdited(dialog: ItemDialogView) {
        dismissPasswordDialog()
    }

    /**
     * Positions follow the item order in showSyncDialog. For example, [1, 3] gives songs false,
     * accords true, seds false and msds true. That opens the password dialog. Duplicate or unknown
     * positions have no further effect.
     */
    override fun onIndicesSelected(dialog: ItemSelectionView, positions: IntArray) {
        val syncSongs = positions.any { it == 0 }
        val syncChords = positions.any { it == 1 }
        val syncSeds = positions.any { it == 2 }
        val syncMsds = positions.any { it == 3 }
        repository.shouldSyncSongs = syncSongs
        repository.shouldSyncAccords = syncChords
        repository.shouldSyncSeds = syncSeds
        repository.shouldSyncMsds = syncMsds
        if (syncSeds || syncMsds) {
            showPasswordDialog()
        }
        view?.showPasswordError(getSelectionText())
    }

    private fun showSyncDialog() {
        // Item order fixes the positions read back in onIndicesSelected.
        val items = listOf(
            resources.songsTitle(),
            resources.accordsTitle(),
            "${resources.firstSedsTitle()} / ${resources.secondSedsTitle()} / ${resources.thirdSedsTitle()} (*)",
            "${resources.msdsTitle()} (*)"
        )
        // Flags true, false, true, false become positions [0, 2].
        val selectedPositions = listOf(
            repository.shouldSyncSongs,
            repository.shouldSyncAccords,
            repository.shouldSyncSeds,
            repository.shouldSyncMsds
        ).mapIndexedNotNull { index, selected ->
            if (selected) index else null
        }.toIntArray()
        view?.showFilterDialog(
            SYNC_SELECTION,
            resources.syncDataDialogTitle(),
            items,
            selectedPositions,
            null,
            true
        )
    }

    private fun showPasswordDialog() {
        // Without an attached view no dialog is shown.
        view?.let {
            DialogViewDefaults.showMessage(
                it,
                tag = PASSWORD,
                message = "",
                positiveButton = resources.passwordDialogPositiveText(),
                negativeButton = resources.passwordDialogNegativeText()
            )
        }
    }

    /**
     * A separator is added only when the builder already has text, so there is no leading comma.
     * The seds flag adds three titles. With all flags off the result is empty.
     */
    private fun getSelectionText(): String = StringBuilder().apply {
        if (repository.shouldSyncSongs) {
            if (isNotEmpty()) append(", ")
            append(resources.songsTitle())
        }
        if (repository.shouldSyncAccords) {
            if (isNotEmpty()) append(", ")
            append(resources.accordsTitle())
        }
        if (repository.shouldSyncSeds) {
            if (isNotEmpty()) append(", ")
            append(resources.firstSedsTitle())
            append(", ")
            append(resources.secondSedsTitle())
            append(", ")
            append(resources.thirdSedsTitle())
        }
        if (repository.shouldSyncMsds) {
            if (isNotEmpty()) append(", ")
            append(resources.msdsTitle())
        }
    }.toString()

    private fun dismissSyncDialog() {
        // The handler is cleared before the reference is dropped, so the old dialog stops calling
        // back.
        syncDialog?.setSelectionHandler(null)
        syncDialog = null
    }

    private fun dismissPasswordDialog() {
        passwordDialog?.setSelectionListener(null)
        passwordDialog = null
    }

    /**
     * Dialog tags this presenter answers for, matching the cases in select.
     */
    override fun getItems(): List<String> = listOf(
        SYNC_SELECTION,
        PASSWORD
    )
}
