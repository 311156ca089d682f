/*
 * Runs deletion of the selected list items behind a confirmation dialog and a progress dialog.
 * setSongs with DeleteItems stores the positions and opens the dialog tagged RADT. Confirming
 * through onItemRemoved maps those positions to items, subscribes to completer.deleteAll and opens
 * the progress dialog tagged PDT. The success handler and the error handler both close that dialog
 * and update the view. Dialogs re-created under a tag come back through select, which keeps or
 * closes each one depending on whether the delete job is still running.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongHolder
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ListState
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.dialogs.DialogButtonListener
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.dialogs.MessageDialogView

class ListPresenter(scope: Scope,
                    private val title: String,
                    private val dataSource: SectionedList,
                    private val completer: ListCompleter<Any>
): BasePresenter2(scope), DialogButtonListener, ItemSelectionListener {

    /**
     * Set by the handler registered in init and cleared in detachView, so every call on it is
     * null-safe.
     */
    private var view: SongsPresenter? = null
    private var dialog: ItemDialogView? = null
    private var progressDialog: MessageDialogView? = null
    /**
     * A delete counts as running while this handle is non-null and not disposed.
     */
    private var deleteJob: Disposable? = null
    /**
     * Positions held between confirmation and the delete result, then cleared on success.
     */
    private var selectedPositions: List<Int> = emptyList()

    companion object{
        // Tags of the dialogs opened by this presenter
        private const val RIA = "RIA"
        // RADT tags the confirmation dialog and PDT the progress dialog; getItems lists both.
        private const val RADT = "RIA.RADT"
        private const val PDT = "RIA.PDT"
    }

    init {
        // The handler claims the view only when it is a SongsPresenter, by returning true.
        registerViewHandler(this){
            if(it is SongsPresenter){
                setView(it)
                true
            }else
                false
        }
    }

    private fun setView(newView: SongsPresenter){
        view = newView
    }

    private fun dismissDialog(){
        // The listener is cleared before the reference is dropped, so a detached dialog no longer
        // calls back here.
        dialog?.setSelectionListener(null)
        dialog = null
    }

    private fun dismissProgressDialog(){
        progressDialog?.setButtonListener(null)
        progressDialog = null
    }

    private fun isDeleteRunning(): Boolean{
        val currentJob = deleteJob
        return currentJob != null && !currentJob.isDisposed()
    }

    private fun onDeleteSuccess(){
        // The positions are passed on before they are cleared; if the view is detached, the list
        // is not refreshed.
        view?.showSongs(selectedPositions)
        selectedPositions = emptyList()
        // For example, deleting both items of a two-item list leaves a count of 0, so the list is
        // hidden and the no-data text is shown.
        if(dataSource.getCount() == 0){
            view?.setListState(ListState.List, false)
            view?.setListState(ListState.NoDataText, true)
        }
        progressDialog?.close()
        dismissProgressDialog()
    }

    private fun onDeleteError(error: Exception){
        progressDialog?.close()
        dismissProgressDialog()
        // The error is shown only while a view is attached.
        view?.let { ScreenMessages.showError(it, resources, error, false) }
    }

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        super.setSongs(action, positions)
        when(action){
            ItemAction.DeleteItems -> {
                // Stored now and read in onItemRemoved once the user confirms.
                selectedPositions = positions
                view?.let {
                    DialogViewDefaults.showMessage(it, RADT,
                        title = resources.deleteTitle(),
                        message = resources.deleteMessage(),
                        positiveButton = resources.deleteButtonText(),
                        cancelable = true)
                }
                logUsage(logger2, RIA, "remove")
            }
            else -> {}
        }
    }

    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        // Deleting is offered only when no selected item is the empty author or a hidden song
        val position = positions.firstOrNull{
            val item = dataSource.getItem(it)
            item == SongAuthor.getEmpty() || (item as? SongHolder)?.info?.isHidden == true
        }
        currentView?.setFilterType(ItemAction.DeleteItems,
            position == null
        )
    }

    override fun onItemRemoved(dialog: ItemDialogView) {
        val filter = selectedPositions
        // Items are looked up at confirmation time, in the order of the selection.
        val filteredItems = filter.mapTo(
            ArrayList<Any>()
        ) { dataSource.getItem(it) }
        val deleteFlowable = completer.deleteAll(filteredItems)
        // The handle is kept so that select and onScopeClosed can check the job or stop it.
        deleteJob = deleteFlowable
            .subscribe(
                { onDeleteSuccess() }
            ) { error: Exception -> onDeleteError(error) }
        view?.showSortDialog(PDT, this, resources.deletingText(), false)
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        when(tag){
            RADT -> when(dialogView){
                is ItemDialogView -> {
                    // A confirmation dialog that arrives while a delete runs is closed instead of
                    // wired up.
                    if(isDeleteRunning())
                        dialogView.close()
                    else{
                        dialog = dialogView
                        dialogView.setSelectionListener(this)
                    }
                }
                else -> {}
            }
            PDT -> when(dialogView){
                is MessageDialogView -> {
                    // A progress dialog is kept only while deleting, and one that reappears after
                    // the job ends is closed.
                    if(isDeleteRunning()){
                        progressDialog = dialogView
                        dialogView.setButtonListener(this)
                        dialogView.showPrompt(resources.deletingText(), false)
                    }else
                        dialogView.close()
                }
                else -> {}
            }
            else -> {}
        }
    }

    override fun getItems(): List<String> {
        // This presenter's own tags come first, followed by those of the base class.
        return ArrayList<String>(mutableListOf(RADT, PDT))
            .apply{ addAll(super.getItems())}
    }

    override fun detachView() {
        // The delete job is left running here and is disposed only when the scope closes.
        super.detachView()
        view = null
        dismissDialog()
        dismissProgressDialog()
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        deleteJob?.dispose()
    }

    override fun onPositive() {
        // The positive button only releases the dialog; the deletion continues.
        dismissProgressDialog()
    }

    override fun isEmpty2(): Boolean {
        // The presenter is reported as non-empty while it holds either dialog.
        return dialog != null || progressDialog != null || super.isEmpty2()
    }

    override fun onNegative() {
        TODO("not implemented")
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        // An edit result only releases the confirmation dialog.
        dismissDialog()
    }
}
