/*
 * Runs the backup and restore flow of the settings screen as an MVI store. The user picks a mode
 * (backup or restore) and a storage (local file, Dropbox or Google Drive). The presenter then
 * checks permission, purchases and SDK readiness, records the step in state and asks the router to
 * open the matching picker. Picker results come back through the router listener into
 * handleLocation, which passes the chosen path to taskServiceInteractor. Results and errors from
 * the two streams subscribed in init reset the step and show a toast. When a purchase is pending,
 * the step holds the mode and storage so they can be dispatched again after billing refreshes or
 * the dialog closes.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import org.koin.core.scope.Scope
import ru.garrimex.dropbox.DropboxStorage
import ru.garrimex.googlesdk.GoogleSdkService
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.CloudStorage
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.mvi.MviStore
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.ListRouter
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenDataInteractor
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.errorMessage
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.interactors.InteractorStatus
import ru.garrimex.guitarsongs.screens.interactors.ScreenInteractor
import ru.garrimex.io.FileUtils
import ru.garrimex.io.GsSource
import ru.garrimex.platform.TimeStamp

/**
 * Keeps the current flow stage in SettingsState.step, and most handlers branch on that step's
 * type. The two listener objects are registered in init and must be removed in onCleared.
 */
class BackupPresenter(
    scope: Scope,
    private val gsContext: DeviceEnvironment,
    private val appPreferences: AppSettings,
    private val localizer: Localizer,
    private val taskServiceInteractor: ScreenDataInteractor,
    private val billingInteractor: BillingInteractor,
    private val actionControlInteractor: ParentActionPresenter,
    private val dropboxSdk: DropboxStorage,
    private val googleDriveSdk: GoogleSdkService,
    private val router: ListRouter
) : MviStore<SettingsState, SettingsEvent, SettingsEffect>(scope, SettingsState()) {

    /**
     * Billing callbacks. refresh re-runs the stored mode and storage only while a buy dialog is
     * pending (TypedMethodConfirmStep), so a completed purchase resumes the interrupted action.
     */
    private val interactorListener = object : ScreenInteractor {
        override fun refresh() {
            val step = currentState.step
            if (step is SettingsStep.TypedMethodConfirmStep) {
                dispatchAction(step.type, step.method)
            }
        }

        override fun showError(message: String?) {
            // The message is ignored here; any billing error simply returns the flow to its
            // initial step.
            setState { withStep(SettingsStep.InitialStep) }
        }

        override fun loadSongs() = Unit

        override fun openSong(status: InteractorStatus) = Unit
    }

    /**
     * Router callbacks. The busy flag from setBusy is treated as the result of a permission or
     * sign-in request and handed to onPermissionResult.
     */
    private val routerListener = object : ScreenRouter {
        override fun handleResult(location: ScreenType, data: IntentBundle) {
            handleLocation(location, data)
        }

        override fun onCloseDialog() {
            checkPendingFeature()
        }

        override fun setBusy(busy: Boolean) {
            onPermissionResult(busy)
        }
    }

    /**
     * Both listeners are bound before the subscriptions below. Success from loadAll goes to the
     * backup handlers and success from loadRecent to the restore handlers, each with its own error
     * handler.
     */
    init {
        router.bindPresenter(routerListener)
        billingInteractor.addListener(interactorListener)

        taskServiceInteractor.loadAll().subscribe(
            { onBackupPathPicked(it) },
            { onBackupError(it) }
        )
        taskServiceInteractor.loadRecent().subscribe(
            { onBackupUrlPicked(it) },
            { onRestoreError(it) }
        )
    }

    private fun onBackupPathPicked(url: String) {
        when {
            url.startsWith("gdrive://") -> {
                appPreferences.registerFeatureUsage(PurchaseFeature.GoogleDrive)
            }

            url.startsWith("dropbox://") -> {
                appPreferences.registerFeatureUsage(PurchaseFeature.Dropbox)
            }
        }
        setState { withStep(SettingsStep.InitialStep) }
        sendEffect(SettingsEffect.ShowToast(localizer.backupDoneMessage(url)))
    }

    private fun onBackupError(error: Exception) {
        setState { withStep(SettingsStep.InitialStep) }
        // errorMessage can return null, so the toast falls back to the exception's toString.
        val message = localizer.errorMessage(error, false)
        sendEffect(SettingsEffect.ShowToast(message ?: error.toString()))
    }

    /**
     * Uses the same prefix rule as onBackupPathPicked, but the toast carries no URL.
     */
    private fun onBackupUrlPicked(url: String) {
        when {
            url.startsWith("gdrive://") -> {
                appPreferences.registerFeatureUsage(PurchaseFeature.GoogleDrive)
            }

            url.startsWith("dropbox://") -> {
                appPreferences.registerFeatureUsage(PurchaseFeature.Dropbox)
            }
        }
        setState { withStep(SettingsStep.InitialStep) }
        sendEffect(SettingsEffect.ShowToast(localizer.restoreDoneMessage()))
    }

    private fun onRestoreError(error: Exception) {
        setState { withStep(SettingsStep.InitialStep) }
        val message = localizer.errorMessage(error, false)
        sendEffect(SettingsEffect.ShowToast(message ?: error.toString()))
    }

    /**
     * Acts only when the step is TypedMethodStep, which the Google Drive methods set before asking
     * the router to openRoot. A grant retries the same mode and storage, and a denial resets the
     * flow and shows a toast.
     */
    private fun onPermissionResult(granted: Boolean) {
        val step = currentState.step
        if (step !is SettingsStep.TypedMethodStep) return
        if (granted) {
            dispatchAction(step.type, step.method)
            return
        }
        setState { withStep(SettingsStep.InitialStep) }
        sendEffect(SettingsEffect.ShowToast(localizer.noPermissionMessage()))
    }

    /**
     * Three cases are possible. With permission and billing busy, the flow only records the mode
     * and waits for an explicit storage choice. With permission alone, it goes straight to local
     * file. Without permission, it falls to Dropbox.
     */
    private fun onAction(type: BackupMode) {
        if (gsContext.hasPermission() && billingInteractor.isBusy()) {
            setState { withStep(SettingsStep.TypeSelectedStep(type)) }
            return
        }
        if (gsContext.hasPermission()) {
            dispatchAction(type, CloudStorage.File)
            return
        }
        dispatchAction(type, CloudStorage.Dropbox)
    }

    /**
     * Every mode and storage pair maps to exactly one of the six operations below.
     */
    private fun dispatchAction(type: BackupMode, storage: CloudStorage) {
        when (storage) {
            CloudStorage.File -> when (type) {
                BackupMode.Backup -> backupToFile()
                BackupMode.Restore -> restoreFromFile()
            }

            CloudStorage.Dropbox -> when (type) {
                BackupMode.Backup -> backupToDropbox()
                BackupMode.Restore -> restoreFromDropbox()
            }

            CloudStorage.GoogleDrive -> when (type) {
                BackupMode.Backup -> backupToGoogleDrive()
                BackupMode.Restore -> restoreFromGoogleDrive()
            }
        }
    }

    private fun handleLocation(location: ScreenType, data: IntentBundle) {
        when (location) {
            ScreenType.PickFolderScreen -> {
                // A null or empty list is taken as a cancelled pick and returns the flow to its
                // initial step.
                val paths = data.getStringListOrUris(BundleKey.Paths)
                if (paths.isNullOrEmpty()) {
                    setState { withStep(SettingsStep.InitialStep) }
                    return
                }

                var target = paths.first()
                // A folder was picked: append the backup file name
                if (target.endsWith('/')) {
                    // Name rule: a provided "songs" becomes "songs.<label>", a name already ending
                    // with the suffix is kept, and with no name a timestamped name from
                    // buildFileName is used.
                    val suffix = ".${GsSource.V3.label}"
                    val provided = data.getStringOrDefault(BundleKey.Name, null)
                    val preparedName = provided?.let {
                        if (it.endsWith(suffix)) it else "$it$suffix"
                    } ?: buildFileName()
                    target += preparedName
                }
                // A target inside the Google Docs storage provider counts as a Google Drive
                // backup. Without that purchase, any file already at the target is deleted before
                // the buy dialog opens.
                if (target.contains("com.google.android.apps.docs.storage")) {
                    if (!billingInteractor.isAvailableFor(PurchaseFeature.GoogleDrive)) {
                        val exists = FileUtils.exists(target)
                        if (exists) {
                            val request = gsContext.createRequest(target)
                            request.delete()
                        }
                        showBuyDialog(BackupMode.Backup, CloudStorage.GoogleDrive)
                        return
                    }
                }
                // The step is set to TypeChangedStep(Backup) before the target is handed to the
                // interactor.
                setState { withStep(SettingsStep.TypeChangedStep(BackupMode.Backup)) }

                taskServiceInteractor.setRating(target, 3)
            }

            ScreenType.PickFilesScreen -> {
                val paths = data.getStringListOrUris(BundleKey.Paths)
                // Only the first picked file is used; a null list, an empty list or an empty path
                // is treated as a cancel.
                val selected = paths?.firstOrNull()
                if (selected.isNullOrEmpty()) {
                    setState { withStep(SettingsStep.InitialStep) }
                    return
                }
                // Same Google Drive purchase gate as in backup, but nothing is deleted because the
                // file is being read, not written.
                if (selected.contains("com.google.android.apps.docs.storage")) {
                    if (!billingInteractor.isAvailableFor(PurchaseFeature.GoogleDrive)) {
                        showBuyDialog(BackupMode.Restore, CloudStorage.GoogleDrive)
                        return
                    }
                }
                setState { withStep(SettingsStep.TypeChangedStep(BackupMode.Restore)) }
                taskServiceInteractor.deleteItem(selected)
            }

            else -> Unit
        }
    }

    /**
     * Shared by the Reset event and dialog close. toStorageType throws for File, but
     * TypedMethodConfirmStep is only created by showBuyDialog, whose callers pass only Dropbox or
     * GoogleDrive. An unpurchased feature at this point abandons the action.
     */
    private fun checkPendingFeature() {
        val step = currentState.step
        if (step !is SettingsStep.TypedMethodConfirmStep) return

        val feature = step.method.toStorageType()
        if (billingInteractor.isAvailableFor(feature)) {
            dispatchAction(step.type, step.method)
        } else {
            setState { withStep(SettingsStep.InitialStep) }
        }
    }

    /**
     * Produces names like "GS_<stamp>.<label>", using the same suffix that handleLocation appends
     * to picked folders.
     */
    private fun buildFileName(): String {
        val stamp = TimeStamp().fileNameStamp
        return "GS_${stamp}.${GsSource.V3.label}"
    }

    /**
     * Opens the router with the device save folder and a fresh name, then marks the File storage
     * as handled with MethodRemovedStep.
     */
    private fun backupToFile() {
        val name = buildFileName()
        val folder = gsContext.saveTask.path
        router.shareText(folder, name)
        setState { withStep(SettingsStep.MethodRemovedStep(CloudStorage.File)) }
    }

    /**
     * Checks run in this order: purchase first, so an unpurchased feature opens the buy dialog;
     * then authorization, so an unauthorized account resets the flow and navigates back.
     */
    private fun backupToDropbox() {
        if (!billingInteractor.isAvailableFor(PurchaseFeature.Dropbox)) {
            showBuyDialog(BackupMode.Backup, CloudStorage.Dropbox)
            return
        }
        if (!dropboxSdk.isAuthorized()) {
            setState { withStep(SettingsStep.InitialStep) }
            router.goBack()
            return
        }
        val name = buildFileName()
        router.shareText("dropbox:///", name)
        setState { withStep(SettingsStep.MethodRemovedStep(CloudStorage.Dropbox)) }
    }

    /**
     * If the SDK is not ready, the flow stores TypedMethodStep and opens the router root. The
     * later setBusy callback then retries this same backup through onPermissionResult.
     */
    private fun backupToGoogleDrive() {
        if (!billingInteractor.isAvailableFor(PurchaseFeature.GoogleDrive)) {
            showBuyDialog(BackupMode.Backup, CloudStorage.GoogleDrive)
            return
        }
        if (!googleDriveSdk.isReady()) {
            setState { withStep(SettingsStep.TypedMethodStep(BackupMode.Backup, CloudStorage.GoogleDrive)) }
            router.openRoot()
            return
        }
        val name = buildFileName()
        router.shareText("gdrive:///", name)
        setState { withStep(SettingsStep.MethodRemovedStep(CloudStorage.GoogleDrive)) }
    }

    /**
     * Mirrors backupToDropbox, but on success it opens the router's player at the Dropbox root
     * with "gs/backup" instead of sharing a new file name.
     */
    private fun restoreFromDropbox() {
        if (!this@BackupPresenter.billingInteractor.isAvailableFor(PurchaseFeature.Dropbox)) {
            this@BackupPresenter.showBuyDialog(BackupMode.Restore, CloudStorage.Dropbox)
        } else if (!this@BackupPresenter.dropboxSdk.isAuthorized()) {
            this@BackupPresenter.setState { withStep(SettingsStep.InitialStep) }
            this@BackupPresenter.router.goBack()
        } else {
            this@BackupPresenter.setState { withStep(SettingsStep.MethodSelectedStep(CloudStorage.Dropbox)) }
            this@BackupPresenter.router.openPlayer("dropbox:///", "gs/backup")
        }
    }

    private fun restoreFromFile() {
        setState { withStep(SettingsStep.MethodSelectedStep(CloudStorage.File)) }
        val folder = gsContext.saveTask.path
        router.openPlayer(folder, "*/*")
    }

    /**
     * Mirrors backupToGoogleDrive: the not-ready branch stores TypedMethodStep so
     * onPermissionResult can resume the restore.
     */
    private fun restoreFromGoogleDrive() {
        if (!this@BackupPresenter.billingInteractor.isAvailableFor(PurchaseFeature.GoogleDrive)) {
            this@BackupPresenter.showBuyDialog(BackupMode.Restore, CloudStorage.GoogleDrive)
        } else if (!this@BackupPresenter.googleDriveSdk.isReady()) {
            this@BackupPresenter.setState { withStep(SettingsStep.TypedMethodStep(BackupMode.Restore, CloudStorage.GoogleDrive)) }
            this@BackupPresenter.router.openRoot()
        } else {
            this@BackupPresenter.setState { withStep(SettingsStep.MethodSelectedStep(CloudStorage.GoogleDrive)) }
            this@BackupPresenter.router.openPlayer("gdrive:///", "gs/backup")
        }
    }

    /**
     * The confirm step must be stored before the buy action is dispatched, so that the later
     * refresh or dialog-close callback finds the pending mode and storage.
     */
    private fun showBuyDialog(type: BackupMode, storage: CloudStorage) {
        setState { withStep(SettingsStep.TypedMethodConfirmStep(type, storage)) }
        actionControlInteractor.dispatchAction(storage.toBuyFeature())
    }

    /**
     * Only cloud storages have a purchase feature; File raises an IllegalStateException through
     * kotlin.error.
     */
    private fun CloudStorage.toStorageType(): PurchaseFeature = when (this) {
        CloudStorage.Dropbox -> PurchaseFeature.Dropbox
        CloudStorage.GoogleDrive -> PurchaseFeature.GoogleDrive
        else -> kotlin.error("No feature for method $this")
    }

    /**
     * Same mapping as toStorageType but to menu actions; File likewise throws.
     */
    private fun CloudStorage.toBuyFeature(): MenuAction = when (this) {
        CloudStorage.Dropbox -> MenuAction.BuyDropboxFeature
        CloudStorage.GoogleDrive -> MenuAction.BuyGoogleDriveFeature
        else -> kotlin.error("No feature for method $this")
    }

    /**
     * Dismissed always resets the flow, while Reset resumes or drops a pending purchase.
     * TypeSelected goes through the permission and billing checks in onAction, and
     * OnMethodSelected dispatches directly.
     */
    override fun handleEvent(event: SettingsEvent) {
        when (event) {
            SettingsEvent.Dismissed -> setState { withStep(SettingsStep.InitialStep) }
            SettingsEvent.Reset -> checkPendingFeature()
            is SettingsEvent.TypeSelected -> onAction(event.type)
            is SettingsEvent.OnMethodSelected -> dispatchAction(event.type, event.method)
        }
    }

    /**
     * Removes the listeners added in init, so router or billing callbacks no longer reach this
     * cleared store.
     */
    override fun onCleared() {
        super.onCleared()
        router.unbindPresenter(routerListener)
        billingInteractor.removeListener(interactorListener)
    }
}
