/*
 * Runs a multi-step export of a song list. share shows a picker of export modes, and the chosen
 * mode loads the available formats into a second picker. The chosen format then either sends the
 * list, as a link through a chooser or as a file URI opened by the router, or starts saving to a
 * file. For saving, the interactor supplies a name and the router's shareText gets the saved
 * folder and file name. The folder-screen result comes back to handleResult, which builds the
 * final path and asks through a third dialog before replacing an existing file. Dialogs are told
 * apart by per-instance tags and bound in select, and each step reads the picks that earlier steps
 * stored in fields. A view must be attached through the registered handlers before share can
 * start, and detachView unbinds every dialog.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import org.koin.core.component.inject
import ru.garrimex.concurrency.single.start
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.LibrarySection
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.SongSourceType
import ru.garrimex.guitarsongs.core.entities.sourceName
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.interactors.ExportInteractor
import ru.garrimex.guitarsongs.core.screens.base.routers.FileRouter
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.io.DecodedUri
import ru.garrimex.io.FileUtils
import ru.garrimex.platform.showToast

abstract class SharePresenter(scope: Scope) : BasePresenter2(scope),
    ScreenRouter,
    ItemSelectionListener,
    PickerListener {

    private val shareInteractor: ExportInteractor by inject()
    private val shareRouter: FileRouter by inject()
    private val generalPresenter: ParentActionPresenter by inject()

    /**
     * Each construction bumps the shared counter, so the first instance gets "SATFA1" and its
     * option dialog tag "SATFA1.CMDT"; this keeps the dialogs of two presenters apart in select.
     */
    private val tagPrefix = "SATFA" + ++instanceCount

    private val shareDialogTag = "$tagPrefix.CMDT"
    private val fileDialogTag = "$tagPrefix.CFTDT"
    private val overwriteDialogTag = "$tagPrefix.OVWDT"

    /**
     * Mode picker, set in select and compared by identity in onPickProgress.
     */
    private var shareDialog: PickerDialogView? = null

    /**
     * Format picker, bound and compared the same way.
     */
    private var fileDialog: PickerDialogView? = null

    /**
     * Name delivered after deleteSong in saveToFile; handleResult appends it when a folder is
     * chosen and the result carries no name of its own.
     */
    private var targetName: String? = null
    /**
     * Full path waiting for overwrite confirmation; read by onItemRemoved.
     */
    private var pendingPath: String? = null
    /**
     * Formats in the order shown in the format picker, so a picked index maps straight back to a
     * type.
     */
    private val exportFormats: MutableList<SongSourceType> = mutableListOf()

    private var view: BaseView? = null
    /**
     * True only between onFileNameChosen and the first folder-screen result that handleResult
     * accepts.
     */
    private var awaitingFileName = false

    /**
     * List being exported, set by share; every later step returns early while it is null.
     */
    private var shareItems: SongListKey? = null


    /**
     * Defaults until the user picks; onOptionPicked and onFormatPicked overwrite them.
     */
    private var selectedOption = ExportInteractor.ExportMode.Send
    private var selectedFormat = SongSourceType.Pdf

    /**
     * The name from deleteSong arrives asynchronously, while the usage log is written right away
     * rather than after success.
     */
    private fun saveToFile(items: SongListKey) {
        shareInteractor.deleteSong(items).onSuccess {
            onFileNameChosen(items, it)
        }.start()
        logger2.logUsage("FALF", "saveToFileAFV")
    }

    /**
     * Records the raw name, registers premium usage if needed, and passes the router the saved
     * folder plus the name with the format's extension; the flag lets handleResult accept the
     * coming result.
     */
    private fun onFileNameChosen(items: SongListKey, name: String) {
        targetName = name
        hideProgressIfNeeded()
        val folder = settings.saveTask.path
        shareRouter.shareText(folder, buildFileName(items, selectedFormat, name))
        awaitingFileName = true
    }

    /**
     * The Link format loads a pair whose first and second parts go to the chooser; any other
     * format yields a file URI that the router opens. Errors from either path go to the attached
     * view.
     */
    private fun sendItems(items: SongListKey) {
        runWhenActive {
            hideProgress()
        }
        if (selectedFormat == SongSourceType.Link) {
            shareInteractor.loadSong(items).subscribe({ song ->
                onLinkShared(song)
            }, { exc ->
                onLinkError(exc)
            })
        } else {
            shareInteractor.updateSong(items, selectedFormat)
                .subscribe({
                    onUriShared(it)
                }, { err ->
                    onShareError(err)
                })
        }
    }

    private fun hideProgress() {
        progressView?.clearList()
    }

    // Отмечает использование платной функции при отправке плейлистов
    private fun hideProgressIfNeeded() {
        val items = shareItems
        if (items != null && requiresPremium(items)) {
            repository.registerFeatureUsage(PurchaseFeature.SharePlaylists)
        }
    }

    private fun onLinkShared(song: Pair<String, String>) {
        logger2.logUsage("FALF", "shareLink")
        hideProgressIfNeeded()
        shareRouter.openChooser(song.first, song.second)
    }

    private fun onLinkError(exc: Exception) {
        view?.let { vw ->
            ScreenMessages.showError(vw, resources, exc, false)
        }
    }

    private fun onUriShared(songFile: DecodedUri) {
        logger2.logUsage("FALF", "shareAFV")
        hideProgressIfNeeded()
        shareRouter.openFile(songFile)
    }

    private fun onShareError(err: Exception) {
        view?.let { vw ->
            ScreenMessages.showError(vw, resources, err, false)
        }
    }

    /**
     * Appends the list's extension for the format unless it is empty, so name "mix" with extension
     * "ext" gives "mix.ext".
     */
    private fun buildFileName(
        items: SongListKey,
        fileType: SongSourceType,
        desiredName: String
    ): String =
        items.sourceName(fileType).let { extension ->
            if (extension.isEmpty()) {
                desiredName
            } else {
                "$desiredName.$extension"
            }
        }

    /**
     * Labels for the format picker; the when is an expression and must cover every SongSourceType,
     * so a new type needs a label here.
     */
    private fun formatName(fileType: SongSourceType): String =
        when (fileType) {
            SongSourceType.Pdf -> "PDF"
            SongSourceType.GuitarSongs -> "Guitar Songs"
            SongSourceType.Link -> "Link"
        }

    /**
     * Labels appear in the same order as shareOptions, so the index picked in onOptionPicked
     * matches.
     */
    private fun optionName(option: ExportInteractor.ExportMode): String = when (option) {
        ExportInteractor.ExportMode.Send -> resources.sendLabel()
        ExportInteractor.ExportMode.SaveToFile -> resources.saveToFileLabel()
    }

    /**
     * Favourites, playlists and typed lists of the Fav section need the SharePlaylists feature; &&
     * binds tighter than ||, so the section check applies only to TypedList.
     */
    private fun requiresPremium(items: SongListKey): Boolean =
        items is SongListKey.Favourites
                || items is SongListKey.Playlist
                || items is SongListKey.TypedList && items.type == LibrarySection.Fav

    /**
     * Maps the picked index through exportFormats, then dispatches on the mode chosen in the
     * previous picker.
     */
    private fun onFormatPicked(item: Int) {
        val items: SongListKey = shareItems ?: return
        selectedFormat = exportFormats[item]
        when (selectedOption) {
            ExportInteractor.ExportMode.Send -> {
                sendItems(items)
            }

            ExportInteractor.ExportMode.SaveToFile -> {
                saveToFile(items)
            }
        }
    }

    /**
     * Index 0 picks Send and 1 picks SaveToFile; the interactor then returns the formats offered
     * for that mode.
     */
    private fun onOptionPicked(item: Int) {
        val items: SongListKey = shareItems ?: return
        selectedOption = shareOptions[item]
        shareInteractor.exportSongs(items, selectedOption)
            .onSuccess {
                onFormatsLoaded(it)
            }.start()
    }

    /**
     * Replaces the stored formats rather than appending, so the indices match only this dialog.
     */
    private fun onFormatsLoaded(fileTypes: List<SongSourceType>) {
        exportFormats.clear()
        exportFormats.addAll(fileTypes)
        view?.showSongsDialog(
            fileDialogTag,
            resources.dialogTitle(),
            fileTypes.map {
                formatName(it)
            }, -1, null
        )
    }

    /**
     * The message is the suggested file name; the answer returns through the ItemSelectionListener
     * callbacks bound in select.
     */
    private fun showOverwriteDialog(fileName: String) {
        view?.let {
            DialogViewDefaults.showMessage(
                it,
                tag = overwriteDialogTag,
                message = fileName,
                positiveButton = resources.confirmLabel(), negativeButton = resources.cancelText(),
                cancelable = true
            )
        }
    }

    /**
     * desiredName here is the full target path built in handleResult; on success the toast shows
     * the path the interactor returns.
     */
    private fun exportItems(items: SongListKey, desiredName: String, fileType: SongSourceType) {
        runWhenActive {
            hideProgress()
        }
        shareInteractor.shareSong(items, desiredName, fileType)
            .subscribe({
                showSavedMessage(it)
            }, { err ->
                onExportError(err)
            })
    }

    private fun showSavedMessage(fullPath: String) {
        view?.let { vw ->
            vw.showToast(resources.sharedSuccessMessage() + " (" + fullPath + ")")
        }
    }

    private fun onExportError(err: Exception) {
        view?.let { vw ->
            ScreenMessages.showError(
                vw, resources, err, false
            )
        }
    }

    /**
     * Unbinds the mode picker on any pick start, and the format picker only when it is the dialog
     * starting.
     */
    override fun onPickStart(dialog: PickerDialogView) {
        clearShareDialog()
        if (dialog == fileDialog) clearFileDialog()
    }

    override fun onPickEnd(dialog: PickerDialogView) = Unit

    override fun setBusy(z: Boolean) = Unit

    override fun onCloseDialog() = Unit

    /**
     * True unless the list needs the premium feature and that feature is unavailable.
     */
    protected fun canShare(shareItems: SongListKey): Boolean =
        !requiresPremium(shareItems) || filesInteractor.isAvailableFor(PurchaseFeature.SharePlaylists)

    /**
     * The overwrite dialog ends without exporting; only its binding is dropped.
     */
    override fun onItemEdited(dialog: ItemDialogView) {
        clearOptionsDialog()
    }

    /**
     * Exports to the confirmed path; pendingPath is set in handleResult before this dialog is
     * shown.
     */
    override fun onItemRemoved(dialog: ItemDialogView) {
        val items: SongListKey = shareItems ?: return
        exportItems(items, pendingPath!!, selectedFormat)
    }

    /**
     * Own three tags first, then the parent's.
     */
    override fun getItems(): List<String> =
        mutableListOf(shareDialogTag, fileDialogTag, overwriteDialogTag).also {
            it.addAll(super.getItems())
        }

    protected fun setView(view: BaseView) {
        this.view = view
    }

    /**
     * True while any of the three dialogs is bound, or when the parent reports true.
     */
    override fun isEmpty2(): Boolean =
        shareDialog != null || fileDialog != null || optionsDialog != null || super.isEmpty2()

    /**
     * Returns false when no view is attached. Otherwise it stores the list and either dispatches
     * the purchase action or shows the mode picker, returning true in both cases; the list is
     * stored even when the purchase path is taken.
     */
    protected fun share(shareItems: SongListKey): Boolean = view?.let { currentView ->
        this.shareItems = shareItems
        if (!filesInteractor.isAvailableFor(PurchaseFeature.SharePlaylists) && requiresPremium(shareItems)) {
            generalPresenter.dispatchAction(MenuAction.BuySharePlaylistsFeature)
        } else {
            currentView.showSongsDialog(
                shareDialogTag,
                "",
                shareOptions.map { optionName(it) },
                -1,
                null
            )
        }
        true
    } ?: false

    /**
     * Drops view references and unbinds all dialogs, so none keep calling back into this
     * presenter.
     */
    override fun detachView() {
        super.detachView()
        progressView = null
        view = null
        clearShareDialog()
        clearFileDialog()
        clearOptionsDialog()
    }

    /**
     * Set by the first view handler only when the attached view is a SongsView; cleared in
     * detachView.
     */
    private var progressView: SongsView? = null

    /**
     * Binds a dialog only when both its tag and its type match; anything else is ignored.
     */
    override fun select(tag: String, dialogView: ScreenArgs) {
        if (tag == shareDialogTag) {
            if (dialogView is PickerDialogView) {
                shareDialog = dialogView
                dialogView.setPickerListener(this)
            }
        }
        if (tag == fileDialogTag) {
            if (dialogView is PickerDialogView) {
                fileDialog = dialogView
                dialogView.setPickerListener(this)
            }
        }
        if (tag == overwriteDialogTag) {
            if (dialogView is ItemDialogView) {
                optionsDialog = dialogView
                dialogView.setSelectionListener(this)
            }
        }
    }

    /**
     * Dispatches by dialog identity, so a pick from an unbound dialog does nothing.
     */
    override fun onPickProgress(dialog: PickerDialogView, item: Int) {
        if (dialog == shareDialog) {
            onOptionPicked(item)
        } else if (dialog == fileDialog) {
            onFormatPicked(item)
        }
    }

    /**
     * Acts only on the folder-screen result that follows onFileNameChosen. The flag is cleared
     * first so a repeated result is ignored, and an empty or missing path list ends the flow
     * silently.
     */
    override fun handleResult(location: ScreenType, data: IntentBundle) {
        val items: SongListKey = shareItems ?: return
        if (location == ScreenType.PickFolderScreen && awaitingFileName) {
            awaitingFileName = false
            val path = data.getStringListOrUris(BundleKey.Paths)
            when {
                !path.isNullOrEmpty() -> {
                    var desiredName: String = targetName!!
                    val fileType = selectedFormat
                    val extension = items.sourceName(fileType)
                    var fullPath = path.first()
                    // выбрана папка: дописываем к пути имя файла
                    if (fullPath.endsWith('/')) {
                        // For a folder, a name from the result replaces targetName and gains the
                        // extension unless it already ends with it, so folder "/x/", name "mix"
                        // and extension "ext" give "/x/mix.ext". Without a name, targetName is
                        // appended as it is.
                        data.getStringOrDefault(BundleKey.Name, null)?.let {
                            desiredName = if (extension.isEmpty() || it.endsWith(".$extension")) {
                                it
                            } else {
                                "$it.$extension"
                            }
                        }
                        fullPath = fullPath + desiredName
                    } else {
                        // For a file path, the last segment becomes the name, so "/x/song.ext"
                        // gives "song.ext".
                        desiredName = fullPath.split('/').last()
                    }
                    // An existing file is not replaced until the user confirms. The path is kept
                    // for onItemRemoved, and the dialog shows only a suggested name.
                    if (settings.createRequest(fullPath).exists() && !FileUtils.isDirectory(fullPath)) {
                        val fileName = resources.suggestUniqueName(
                            if (extension.isNotEmpty() && desiredName.endsWith(".$extension")) {
                                desiredName
                            } else {
                                buildFileName(
                                    items,
                                    fileType,
                                    desiredName
                                )
                            }
                        )
                        pendingPath = fullPath
                        runWhenActive {
                            showOverwriteDialog(fileName)
                        }
                    } else {
                        // No file exists there, or the path is a directory, so the export runs
                        // directly.
                        exportItems(items, fullPath, fileType)
                    }
                }
            }
        }
    }

    /**
     * Each clear detaches this presenter as listener before dropping the reference.
     */
    private fun clearShareDialog() {
        shareDialog?.setPickerListener(null)
        shareDialog = null
    }

    private fun clearFileDialog() {
        fileDialog?.setPickerListener(null)
        fileDialog = null
    }

    private fun clearOptionsDialog() {
        optionsDialog?.setSelectionListener(null)
        optionsDialog = null
    }

    private var optionsDialog: ItemDialogView? = null // диалог подтверждения перезаписи файла

    companion object {
        /**
         * Shared by all instances and only ever incremented.
         */
        private var instanceCount: Int = 0
    }

    /**
     * This order fixes the index mapping used by share and onOptionPicked.
     */
    private val shareOptions: List<ExportInteractor.ExportMode> =
        listOf(ExportInteractor.ExportMode.Send, ExportInteractor.ExportMode.SaveToFile)

    init {
        // The first handler keeps a SongsView for progress and returns false for other views; the
        // second accepts every view as the BaseView.
        registerViewHandler(this, { view ->
            if (view is SongsView) {
                progressView = view
                true
            } else false
        })

        registerViewHandler(this, { view ->
            setView(view)
            true
        })
    }
}
