/*
 * Runs the settings screen: it shows the audio-folder, full-text-search and chord-printing
 * options, and writes the user's choices to the repository. The registered view handler stores the
 * SettingsFormView, and updateView copies the repository and settings state into it. Menu actions
 * pass through isFeatureAvailable. Each one either starts an async task, opens the folder screen
 * or shows a picker dialog. Picker dialogs are bound by tag in select, and onPickProgress writes
 * the chosen option back. Folder picks come back through handleResult. The presenter runs
 * coroutines on MainScope and cancels them when its scope closes.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.entities.enums.AccordsLabelPosition
import ru.garrimex.guitarsongs.core.entities.enums.AccordsPrintMode
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.logger.warn
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener
import ru.garrimex.guitarsongs.core.utils.PermissionRequester
import ru.garrimex.guitarsongs.core.utils.PermissionType
import ru.garrimex.guitarsongs.core.utils.chordModeLabel
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.guitarsongs.core.utils.textPlacementLabel
import ru.garrimex.io.DecodedUri

internal class SettingsPresenter4(
    scope: Scope,
    private val permissionManager: PermissionRequester,
    private val router: BaseRouter,
) : CompositePresenter(scope), SettingsPresenter, CoroutineScope by MainScope(), PickerListener {

    /**
     * The lists are built on first use, and their order sets each option's index in the picker
     * dialogs.
     */
    private val layoutsModes by lazyValue { defaultLayoutsModes() }
    private val accordsLayouts by lazyValue { defaultAccordsLayouts() }

    /**
     * Null until a SettingsFormView is attached, and again after detachView, so every view call is
     * null-safe.
     */
    private var view: SettingsFormView? = null
    /**
     * Dialog references are kept only to tell, in onPickProgress, which picker sent a callback.
     */
    private var chordsDialog: PickerDialogView? = null
    private var layoutsDialog: PickerDialogView? = null

    init {
        // Claims only SettingsFormView instances and fills them right away; returning false leaves
        // other views to other handlers.
        registerViewHandler { viewableInstance ->
            when (viewableInstance) {
                is SettingsFormView -> {
                    view = viewableInstance
                    updateView()
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Writes the permission result to both repository fields and redraws the form.
     */
    private fun applyAudioSearch(search: Boolean) {
        repository.audioFolderPath = if (search) "1" else ""
        repository.autoSearchAudioFiles = search
        updateView()
    }

    private fun openFolderScreen() {
        router.openUrl(settings.saveTask.path)
    }

    /**
     * On first launch the form shows the media-storage title and hides the path field. Otherwise
     * it decodes the stored path and shows it. In both cases the loading flag is true only for a
     * non-empty path, so with an empty path setLoading(false) is called.
     */
    private fun updateView() {
        if (settings.isFirstLaunch) {
            view?.setLoading(repository.audioFolderPath.length > 0)
            view?.setEmail(resources.mediaStorageTitle())
            view?.setVisible(false)
        } else {
            val formValue = DecodedUri(repository.audioFolderPath).decode()
            view?.setLoading(formValue.length > 0)
            view?.setEmail(resources.audioFolderTitle())
            view?.setVisible(true)
            view?.setPassword(formValue)
        }
        val labelPos = repository.printAccordsLayouts
        view?.setPasswordError(resources.textPlacementLabel(labelPos))
        // With AccordsLabelPosition.EHide the related control is disabled, and with EAboveText or
        // EBelowText it is enabled.
        view?.setEnabled(labelPos != AccordsLabelPosition.EHide)
        view?.setEmailError(resources.chordModeLabel(repository.printLayouts))
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return when (action) {
            MenuAction.ChangeFtsUsageValue -> {
                // Switches full-text search: off builds the index, on drops it; the setting
                // follows once the task is done. The item reports available either way.
                if (!repository.canUseFts) {
                    // The repository flag changes only in the success callback, so a failed task
                    // leaves the setting as it was.
                    interactor.stop().subscribe({ repository.canUseFts = true }, { err -> reportFtsError(err) })
                } else {
                    interactor.clearAll().subscribe({ repository.canUseFts = false }, { err -> reportFtsError(err) })
                }
                true
            }

            // Without a view this returns false. A valid view starts the permission flow on first
            // launch or opens the folder screen otherwise. An invalid view clears the stored
            // folder path.
            MenuAction.AutoSearchAudioFiles -> {
                val viewableInstance = view
                if (viewableInstance == null) {
                    false
                } else if (viewableInstance.isValid()) {

                    if (settings.isFirstLaunch) {
                        // The permission request is suspending, so it runs in MainScope; cancel()
                        // in onScopeClosed stops it if the scope closes first.
                        launch {
                            val permissionState =
                                permissionManager.requestPermission(
                                    viewableInstance,
                                    PermissionType.MediaStorage,
                                )

                            applyAudioSearch(permissionState)
                        }

                    } else {
                        openFolderScreen()
                    }
                    true
                } else {
                    repository.audioFolderPath = ""
                    updateView()
                    true
                }
            }

            MenuAction.AudioFolderPath -> {
                openFolderScreen()
                return true
            }

            MenuAction.PrintAccordsLayouts -> {
                val currentMode = repository.printAccordsLayouts
                // indexOf gives -1 when the stored mode is not in the list, and that -1 is passed
                // on as the checked index.
                val checkedIdx = accordsLayouts.indexOf(currentMode)
                // The tag passed first is matched again in select, which binds the returned dialog
                // to this picker.
                view?.showSongsDialog(
                    chordsResId,
                    resources.chooseTitle(),
                    accordsLayouts.map { resources.textPlacementLabel(it) },
                    checkedIdx,
                    null,
                )
                return true
            }

            MenuAction.PrintLayouts -> {
                val currentMode = repository.printLayouts
                val checkedIdx = layoutsModes.indexOf(currentMode)
                view?.showSongsDialog(
                    layoutsResId,
                    resources.chooseTitle(),
                    layoutsModes.map { resources.chordModeLabel(it) },
                    checkedIdx,
                    null,
                )
                return true
            }

            else -> super.isFeatureAvailable(action)
        }
    }

    /**
     * These are the two picker tags handled in select.
     */
    override fun getItems(): List<String> = listOf(
        chordsResId,
        layoutsResId,
    )

    /**
     * Every error is logged, but only ErrorCodeException carries a code that can be shown to the
     * user, and only while the presenter is active.
     */
    private fun reportFtsError(err: Throwable) {
        logger2.errorWithThrowable("Fts switch error", err)
        if (err is ErrorCodeException) {
            runWhenActive {
                view?.let {
                    ScreenMessages.showMessageResource(it, resources, err.errorCode)
                }
            }
        }
    }

    /**
     * Reports true while either picker dialog is still bound; otherwise it defers to the parent.
     */
    override fun isEmpty2(): Boolean = chordsDialog != null || layoutsDialog != null || super.isEmpty2()

    override fun onScopeClosed() {
        super.onScopeClosed()
        // Called after the parent's cleanup; it cancels any coroutines still running in MainScope.
        cancel()
    }

    override fun detachView() {
        super.detachView()
        view = null
        // Unhooks this presenter from both dialogs so they stop sending picks to a detached
        // presenter.
        clearDialogs()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        (dialogView as? PickerDialogView)?.let {
            if (tag == chordsResId) {
                chordsDialog = it
            } else if (tag == layoutsResId) {
                layoutsDialog = it
            }
            it.setPickerListener(this)
        }
    }

    override fun onPickEnd(f1: PickerDialogView) = Unit

    /**
     * The index is looked up in the matching list, so it must lie in 0..2. For example, index 1
     * from the chords dialog stores AccordsLabelPosition.EBelowText, and index 2 from the layouts
     * dialog stores AccordsPrintMode.EAllSeparated.
     */
    override fun onPickProgress(dialog: PickerDialogView, i1: Int) {
        if (dialog == chordsDialog) {
            repository.printAccordsLayouts = accordsLayouts[i1]
        } else if (dialog == layoutsDialog) {
            repository.printLayouts = layoutsModes[i1]
        }
        updateView()
    }

    override fun onPickStart(dialog: PickerDialogView) {
        // Starting a pick drops both dialog references, so later callbacks from these dialogs
        // match neither branch in onPickProgress.
        clearDialogs()
    }

    private fun clearDialogs() {
        chordsDialog?.setPickerListener(null)
        chordsDialog = null

        layoutsDialog?.setPickerListener(null)
        layoutsDialog = null
    }

    /**
     * Only results from PickFolderScreen are handled. Only the first returned path is used, and
     * picking the folder already stored changes nothing.
     */
    override fun handleResult(resultLocation: ScreenType, resultData: IntentBundle) {
        if (resultLocation == ScreenType.PickFolderScreen) {
            resultData.getStringListOrUris(BundleKey.Paths)?.let { paths ->
                logger2.debug("Receive url: $paths")

                if (paths.isNotEmpty()) {
                    val pickUri = paths[0]
                    val oldUri = repository.audioFolderPath

                    if (oldUri != pickUri) {
                        try {
                            // A non-empty previous folder has its permission released before the
                            // new path is stored.
                            if (oldUri.length > 0) {
                                settings.createRequest(oldUri).releasePermission()
                            }
                            logger2.error("Pick file path = $pickUri")
                            repository.audioFolderPath = pickUri
                            settings.createRequest(pickUri).delete()

                        } catch (err: ErrorCodeException) {
                            logger2.errorWithThrowable("Pick file error", err)
                            runWhenActive {
                                view?.let {
                                    ScreenMessages.showMessageResource(it, resources, err.errorCode)
                                }
                            }
                        }
                    }
                }
            } ?: logger2.warn(
                "Empty paths list, data = $resultData"
            )

            // The form is refreshed after every folder-picker result, even when the path list was
            // missing or unchanged.
            updateView()
        }
    }

    /**
     * The two tag constants are the keys that link showSongsDialog, select and getItems.
     */
    companion object {
        private const val chordsResId = "MSP.CPALDT"
        private const val layoutsResId = "MSP.CPLDT"

        private fun defaultLayoutsModes() = listOf(
            AccordsPrintMode.EFirstOnly,
            AccordsPrintMode.EAll,
            AccordsPrintMode.EAllSeparated,
        )

        private fun defaultAccordsLayouts() = listOf(
            AccordsLabelPosition.EAboveText,
            AccordsLabelPosition.EBelowText,
            AccordsLabelPosition.EHide,
        )
    }
}
