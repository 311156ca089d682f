/*
 * Presents a file picker list: it opens directories, tracks which entries are chosen, runs the
 * delete and new-folder dialogs, and returns the chosen paths through the router as a bundle. When
 * a FileManagerView is attached, the first handler shows the path and source, then starts a
 * permission request in a coroutine. That request's result flows through onPermissionResult into
 * selectFile or an empty state. Loading starts from onCreate only while loadSubscription is null;
 * onLoadFailed and clearSelection reset it so a later onCreate can load again. Dialog references
 * are taken in select by tag and dropped in detachView, and the MainScope coroutines are cancelled
 * in onScopeClosed.
 */
package ru.garrimex.guitarsongs.core.screens.filemanager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.scope.Scope
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.bundle.setStringList
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.screens.showError
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.ListState
import ru.garrimex.guitarsongs.core.screens.base.showMessage
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.PickerType
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextInteractor
import ru.garrimex.guitarsongs.core.utils.PermissionRequester
import ru.garrimex.guitarsongs.core.utils.PermissionType
import ru.garrimex.guitarsongs.core.io.DropboxFile
import ru.garrimex.guitarsongs.core.io.GoogleDriveFile
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileSink
import ru.garrimex.platform.showText

/**
 * Acts as its own list router, dialog selection listener and text input handler; coroutines
 * launched here run on MainScope and are cancelled only in onScopeClosed.
 */
class FileManagerPresenter(scope: Scope, private val pickType: PickerType, private val fileInteractor: SongTextInteractor,
                                private val permissionManager: PermissionRequester,
                                private val router: FileManagerRouter):
    BaseListPresenter(scope), ScreenRouter, ItemSelectionListener, TextInputHandler, CoroutineScope by MainScope() {
    companion object

    /**
     * Attached view, set by the first view handler and cleared in detachView; most UI calls use it
     * with ?. so they do nothing while it is detached.
     */
    private var view3: FileManagerView? = null
    private var listDialog: ItemDialogView? = null
    private var newFolderDialog: TextInputView? = null
    /**
     * Positions chosen for Accept or DeleteItems; sendResult and onItemRemoved map them back to
     * FileEntry items through the router, so they must still be valid positions in its list.
     */
    private var selectedPositions = emptyList<Int>()
    /**
     * Last position passed to onItemClick, -1 before any click; updateSongs uses it to tell the
     * newly checked item from the earlier one.
     */
    private var lastPosition = -1
    /**
     * True after a long press and false after a normal click; it switches updateSongs between
     * multi-select actions and single-pick behaviour.
     */
    private var longPressed = false
    private var initialized = false
    /**
     * Counts permission attempts on attach: only the first attach with a writable entry requests
     * permission, and later attaches show the no-permission message instead.
     */
    private var retryCount = 0

    /**
     * Handle of the running loadText subscription; while it is non-null, onCreate does not start a
     * second load.
     */
    private var loadSubscription: Disposable? = null

    init {
        // Returns false for any view that is not a FileManagerView, and true once it has set up
        // the path, loading state and source name.
        registerViewHandler {
            if(it is FileManagerView){
                view3 = it
                showProgress()
                val file = currentFile()
                it.showFolderPath(file.extension)
                it.showLoading(pickType == PickerType.PickDirectoryAndFile)
                it.showFileName(fileInteractor.getSource())

                // Read-only entries skip the permission step here; their listing comes from the
                // load that onCreate starts.
                if(!file.isReadOnly){
                    // Example: the first attach with retryCount 0 launches the request and sets
                    // the count to 1; any reattach after that shows the empty state and the
                    // no-permission text.
                    if(retryCount == 0) {
                        openCurrentItem(file, false)
                        retryCount++
                    } else {
                        showEmptyState()
                        showText(it, resources.noPermissionMessage())
                    }
                }

                initialized = true
            }
            else{
                return@registerViewHandler false
            }

            return@registerViewHandler true
        }
        registerViewHandler {
            // Prefills the filter query with the interactor's title.
            if(it is FilterView){
                it.setQuery(fileInteractor.getTitle())
            }
            else{
                return@registerViewHandler false
            }

            return@registerViewHandler true
        }
    }

    /**
     * File picks send the paths of selectedPositions, PickDirectoryAndFile sends the current path
     * plus the source name under BundleKey.Name, and PickDirectory sends the current path
     * unchanged; the path list always goes under BundleKey.Paths.
     */
    private fun sendResult(){
        val answer = IntentBundle()
        val names = arrayListOf<String>()
        when(pickType){
            PickerType.PickAudio, PickerType.PickFile, PickerType.PickMultipleFiles -> {
                names.addAll(selectedPositions.map{ (getRouter().getItem(it) as FileEntry).path })
            }
            PickerType.PickDirectoryAndFile -> {
                // Adds a trailing slash only when it is missing: "/music" becomes "/music/", while
                // "/music/" stays as it is.
                names.add(if(currentFile().path.endsWith('/')) {
                    currentFile().path
                } else {
                    currentFile().path + "/"
                })
                answer.setString(BundleKey.Name, fileInteractor.getSource())
            }
            PickerType.PickDirectory -> {
                names.add(currentFile().path)
            }
        }
        answer.setStringList(BundleKey.Paths, names)
        router.openBundleScreen(answer)
    }

    /**
     * Read from the interactor on every call rather than cached in the presenter.
     */
    private fun currentFile(): FileEntry {
        return fileInteractor.getFileStorage()
    }

    /**
     * Returns without doing anything when no view is attached. Other entries request read storage,
     * or write storage when multiple is true, in a coroutine that passes the result to
     * onPermissionResult.
     */
    private fun openCurrentItem(file: FileEntry, multiple: Boolean) {
        val view = view3 ?: return
        when(file){
            is DropboxFile -> {
                router.goBack()
            }
            is GoogleDriveFile -> {
                router.openRoot()
            }
            else -> {
                launch {
                    onPermissionResult(permissionManager.requestPermission(
                        view,
                        if (multiple) PermissionType.WriteStorage else PermissionType.ReadStorage
                    ), multiple)
                }
            }
        }
    }

    /**
     * Detaches this presenter as listener before dropping the reference, so the dialog can no
     * longer call back into it.
     */
    private fun closeListDialog(){
        listDialog?.setSelectionListener(null)
        listDialog = null
    }

    private fun closeNewFolderDialog(){
        newFolderDialog?.setInputHandler(null)
        newFolderDialog = null
    }

    /**
     * Navigates by opening a song list for the entry's path, passing along the pick type, lyrics
     * and source.
     */
    private fun selectFile(file: FileEntry){
        router.openSongList(pickType,
            fileInteractor.getLyrics(),
            file.path,
            fileInteractor.getSource()
        )
    }

    /**
     * When multiple is set (the Accept path), the result is sent whether or not permission was
     * granted. Otherwise a granted request on a read-only entry opens it, and every other case
     * shows the empty state with the no-permission text.
     */
    private fun onPermissionResult(granted: Boolean, multiple: Boolean){
        if(multiple){
            sendResult()
        }
        else{
            if(granted && currentFile().isReadOnly){
                selectFile(currentFile())
            }
            else{
                showEmptyState()
                view3?.let { showText(it, resources.noPermissionMessage()) }
            }
        }
    }

    /**
     * Puts the entries into the list router and picks the list or the empty state by the router's
     * count; an empty listing of a writable entry also shows the no-permission text.
     */
    private fun showItems(items: List<FileEntry>){
        getRouter().setItems(items)
        if(getRouter().getCount() > 0){
            showList()
        }
        else{
            showEmptyState()
            if(!currentFile().isReadOnly) {
                view3?.let { showText(it, resources.noPermissionMessage()) }
            }
        }
    }

    private fun showLoadError(e: Exception){
        view3?.let {
            it.showError(resources, e, false)
        }
    }

    private fun onListLoaded(items: List<FileEntry>){
        showItems(items)
    }

    /**
     * Logs and shows the error, then shows an empty list so the screen leaves its loading state.
     */
    private fun onLoadFailed(e: Exception){
        error(logger2, "Err: $e")
        view3?.let{
            it.showError(resources, e, false)
        }
        showItems(emptyList())
        // Clearing the subscription lets the next onCreate start a new load.
        loadSubscription = null
    }

    /**
     * Only stores the name as the interactor's title text.
     */
    fun createFolder(newValue: String){
        fileInteractor.setTitleText(newValue)
    }

    /**
     * Accept stores the positions and sends the result at once. DeleteItems stores them and asks
     * for confirmation in a dialog tagged FMP.RFDT; select makes this presenter that dialog's
     * listener, which leads to onItemRemoved.
     */
    override fun setSongs(action: ItemAction, positions: List<Int>) {
        when(action){
            ItemAction.Accept -> {
                selectedPositions = positions
                sendResult()
            }
            ItemAction.DeleteItems -> {
                selectedPositions = positions
                view3?.let{
                    it.showMessage("FMP.RFDT", resources.deleteTitle(),
                        resources.deleteMessage(),
                        resources.deleteButtonText(),
                        null, null, true)
                }
            }
            else -> super.setSongs(action, positions)
        }
    }

    /**
     * After a long press, Accept is offered only for PickMultipleFiles and DeleteItems always.
     * Otherwise a single-file pick with more than one checked item clears the choices and clicks
     * the item other than lastPosition: positions [2, 5] with lastPosition 2 clicks 5.
     */
    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        if(longPressed){
            currentView?.setFilterType(ItemAction.Accept, pickType == PickerType.PickMultipleFiles)
            currentView?.setFilterType(ItemAction.DeleteItems, true)
        }
        else{
            if(pickType in listOf(PickerType.PickFile, PickerType.PickAudio) && positions.size > 1){
                // only one file may be picked: keep the newly checked item
                view3?.clearChoices()
                onItemClick(positions.firstOrNull{it != lastPosition}!!)
            }
            else {
                currentView?.setFilterType(
                    ItemAction.Accept,
                    if (positions.isEmpty()) {
                        // With nothing checked, Accept stays available only for the directory pick
                        // types, where the current folder itself is the answer.
                        pickType == PickerType.PickDirectory || pickType == PickerType.PickDirectoryAndFile
                    } else {
                        true
                    }
                )
                currentView?.setFilterType(ItemAction.DeleteItems, false)
            }
        }
    }

    /**
     * Accept and NewFolder show only for directory picks, and NewFolder also needs mkdirs() to
     * return true. GoToSdCard shows when a stored entry has a path other than the current one, and
     * SignOut shows for a read-only FileSink.
     */
    override fun onStart() {
        super.onStart()
        val canChooseFolder = pickType == PickerType.PickDirectory || pickType == PickerType.PickDirectoryAndFile
        currentView?.setSortOrder(MenuAction.Accept, canChooseFolder)
        currentView?.setSortOrder(MenuAction.NewFolder, canChooseFolder && currentFile().mkdirs())
        val sd = settings.fileEntry
        currentView?.setSortOrder(MenuAction.GoToSdCard,
            sd != null && sd.path != null && sd.path != currentFile().path
        )
        currentView?.setSortOrder(MenuAction.SignOut,
            currentFile() is FileSink && currentFile().isReadOnly
        )
    }

    /**
     * With busy true and a read-only entry, the entry is reopened through selectFile; every other
     * combination shows the empty state and the no-permission text.
     */
    override fun setBusy(busy: Boolean) {
        if(busy && currentFile().isReadOnly){
            selectFile(currentFile())
        }
        else {
            showEmptyState()
            view3?.let { showText(it, resources.noPermissionMessage()) }
        }
    }

    /**
     * Deletes the entries at selectedPositions through saveSections. Success removes them from the
     * view, and failure shows the error while leaving the selection as it was.
     */
    override fun onItemRemoved(dialog: ItemDialogView) {
        fileInteractor.saveSections(selectedPositions.map{ getRouter().getItem(it) as FileEntry }).subscribe(
            {onItemsDeleted()},
            {showLoadError(it)}
        )
    }

    /**
     * Removes the rows and clears the selection, then switches to the no-data text once the router
     * counts zero items.
     */
    private fun onItemsDeleted(){
        view3?.removeItems(selectedPositions)
        selectedPositions = emptyList()
        if(getRouter().getCount() == 0){
            view3?.setListState(ListState.List, false)
            view3?.setListState(ListState.NoDataText, true)
        }
    }

    /**
     * Puts the delete dialog's tag ahead of the tags from the parent.
     */
    override fun getItems(): MutableList<String> {
        return (mutableListOf("FMP.RFDT") + super.getItems()).toMutableList()
    }

    /**
     * Returns false when no view is attached or when Back has no parent entry, and hands unhandled
     * actions to the parent; every handled action returns true.
     */
    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val view = view3 ?: return false
        when(action){
            MenuAction.NavigationUp -> {
                router.closeScreen()
            }
            MenuAction.Back -> {
                currentFile().parentEntry?.let { selectFile(it) } ?: return false
            }
            MenuAction.Accept -> {
                val file = currentFile()
                // When mkdirs() returns false, write permission is requested first and sendResult
                // runs from onPermissionResult; otherwise the result is sent straight away.
                if (!file.mkdirs()) {
                    openCurrentItem(file, true)
                } else {
                    sendResult()
                }
            }
            MenuAction.NewFolder -> {
                view.showTagsDialog(
                    "FMP.NFDT", resources.newFolderDialogTitle(),
                    setOf(InputKind.CLASS_TEXT, InputKind.TEXT_FLAG_CAP_WORDS), ""
                )
            }
            MenuAction.GoToSdCard -> {
                settings.fileEntry?.let {
                    selectFile(it)
                }
            }
            MenuAction.SignOut -> {
                (currentFile() as FileSink).destroy(view)
                router.setProgressVisible(false)
            }
            else -> {
                return super.isFeatureAvailable(action)
            }
        }

        return true
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        closeListDialog()
    }

    /**
     * An open delete or new-folder dialog makes this true, as does the parent's own check.
     */
    override fun isEmpty2(): Boolean {
        return listDialog != null || newFolderDialog != null || super.isEmpty2()
    }

    /**
     * Directories are opened. Files are only marked selected with the title shown, and only for
     * the file pick types.
     */
    override fun onItemClick(position: Int) {
        lastPosition = position
        longPressed = false
        val item = getRouter().getItem(position) as FileEntry
        if(item.isDirectory()){
            selectFile(item)
        }
        else if(pickType in listOf(PickerType.PickAudio, PickerType.PickFile, PickerType.PickMultipleFiles)){
            view3?.let{
                it.setSelected(position)
                it.hideProgress()
                it.showTitle(fileInteractor.getTitle())
            }
        }
    }

    override fun onInputStarted(dialog: TextInputView) {
        closeNewFolderDialog()
    }

    /**
     * Empty names are ignored; otherwise the text is saved and the current entry is reopened when
     * saveText's subscription callback fires.
     */
    override fun onInputSubmitted(dialog: TextInputView, text: String) {
        if(text.isNotEmpty()) {
            fileInteractor.saveText(text).subscribe{
                selectFile(currentFile())
            }
        }
    }

    /**
     * Loads only read-only entries, and only when no load handle is held; success fills the list
     * and failure goes to onLoadFailed.
     */
    override fun onCreate() {
        super.onCreate()
        if(loadSubscription == null && currentFile().isReadOnly) {
            loadSubscription = fileInteractor.loadText().subscribe(
                { onListLoaded(it) },
                { onLoadFailed(it) }
            )
        }
    }

    /**
     * Cancels the MainScope, which stops any permission coroutine that is still pending.
     */
    override fun onScopeClosed() {
        super.onScopeClosed()
        cancel()
    }

    /**
     * Drops the view and both dialog references, so no dialog callbacks reach a detached
     * presenter.
     */
    override fun detachView() {
        super.detachView()
        view3 = null
        closeNewFolderDialog()
        closeListDialog()
        initialized = false
    }

    /**
     * A long press starts multi-select by clearing the choices and checking only this item.
     */
    override fun onItemLongClick(position: Int){
        longPressed = true
        view3?.clearChoices()
        view3?.setSelected(position)
        view3?.hideProgress()
    }

    /**
     * Takes dialogs by tag: FMP.RFDT is the delete confirmation and FMP.NFDT the new-folder input,
     * and each gets this presenter as its callback.
     */
    override fun select(tag: String, dialog: ScreenArgs) {
        super.select(tag, dialog)

        if (tag == "FMP.RFDT" && dialog is ItemDialogView) {
            listDialog = dialog
            dialog.setSelectionListener(this)
        }

        if (tag == "FMP.NFDT" && dialog is TextInputView) {
            newFolderDialog = dialog
            dialog.setInputHandler(this)
        }
    }

    override fun clearSelection() {
        super.clearSelection()
        // Cancels any pending load and clears the subscription, so onCreate will start a fresh
        // one.
        loadSubscription?.dispose()
        loadSubscription = null
    }
}
