/*
 * Drives the language management screen. When a LanguageListView attaches, the presenter loads
 * languages with reload set, puts them in the router and shows a one-time info dialog. Tapping a
 * language either restores it through LangModifyInteractor.loadLang when it is marked removed, or
 * remembers its id and opens a confirmation dialog tagged LLP.RLDT. Once select receives that
 * dialog, it becomes currentDialog and gets this presenter as listener, so onItemRemoved calls
 * removeLang with the remembered id and marks the returned id removed.
 */
package ru.garrimex.guitarsongs.core.screens.langlist

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.showError

class LangListPresenter(
        scope: Scope,
        private val langListInteractor: LanguageListInteractor,
        private val modifyLangInteractor : LangModifyInteractor
) : BaseListPresenter(scope), ItemSelectionListener {

    private var langView: LanguageListView? = null

    private var currentDialog: ItemDialogView? = null
    /**
     * Holds -1 until a language is tapped for removal; onItemRemoved uses whatever id was stored
     * last.
     */
    private var selectedLangId = -1

    init {
        registerViewHandler<LanguageListView> {
            langView = it
            showProgress()
            // Progress is shown first; setLangs replaces it with the list or the empty state when
            // the load emits.
            langListInteractor.loadLanguages(true).subscribe(this::setLangs)
            // The repository flag is set right after the dialog is shown, so the info dialog
            // appears only while the flag is still false.
            if (!repository.isManageLangsScreenShowed) {
                DialogViewDefaults.showMessage(
                    it, "LLP.IDT", message = resources.getLangInfoText(), positiveButton = resources.getOkText()
                )
                repository.isManageLangsScreenShowed = true
            }
            true
        }
        registerViewHandler<FilterView> {
            it.setQuery(resources.getSearchHint())
            true
        }
    }

    private fun clearCurrentDialog() {
        // Unsets the listener so the old dialog no longer reports back to this presenter.
        currentDialog?.setSelectionListener(null)
        currentDialog = null
    }

    override fun onItemClick(position: Int) {
    }

    override fun onItemLongClick(position: Int) {
    }

    private fun setLangs(list: List<GsLanguage>){
        router.setItems(list)
        if (router.count > 0){
            showList()
        }
        else{
            showEmptyState()
        }
    }

    private fun deselectLang(langId: Int){
        // Searches by id because the interactor returns an id rather than a position; an id that
        // is not in the list changes nothing.
        val index = router.items.indexOfFirst { (it as GsLanguage).id == langId }
        if (index >= 0){
            (router.items[index] as GsLanguage).isRemoved = false
            langView?.scrollToPosition(index)
        }
    }

    private fun selectLang(langId: Int){
        val index = router.items.indexOfFirst { (it as GsLanguage).id == langId }
        if (index >= 0){
            (router.items[index] as GsLanguage).isRemoved = true
            langView?.scrollToPosition(index)
        }
    }

    fun onLangClick(position: Int){
        // isRemoved chooses the branch: true restores the language at once, and false asks for
        // confirmation first.
        val lang = router.items[position] as GsLanguage
        if (lang.isRemoved) {
            modifyLangInteractor.loadLang(lang.id).subscribe(
                this::deselectLang,
                { error ->
                    langView?.showError(resources, error, true)
                }
            )
        }
        else {
            selectedLangId = lang.id
            langView?.let { DialogViewDefaults.showMessage(
                it, "LLP.RLDT", message = resources.getRemoveLangText(),
                negativeButton = resources.cancelText(), positiveButton = resources.getConfirmText(),
                cancelable = true
            ) }
        }
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        clearCurrentDialog()
    }

    override fun onItemRemoved(dialog: ItemDialogView) {
        // Removal runs only for the dialog captured in select; callbacks from any other dialog are
        // ignored.
        if (dialog == currentDialog) {
            logger2.logUsage("LMF", "remove lang $selectedLangId")
            modifyLangInteractor.removeLang(selectedLangId).subscribe(this::selectLang){ error ->
                langView?.showError(resources, error, false)
            }
        }
    }

    override fun getItems(): List<String> {
        // Puts the remove dialog tag ahead of the tags from the base class.
        val result = mutableListOf<String>("LLP.RLDT")
        result.addAll(super.getItems())
        return result
    }

    override fun isEmpty2(): Boolean {
        // An open remove dialog makes this return true whatever the base class reports.
        return currentDialog != null || super.isEmpty2()
    }

    override fun detachView() {
        super.detachView()
        langView = null
        // Runs after the view is cleared, so a dialog left open no longer calls onItemRemoved.
        clearCurrentDialog()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        // Captures the dialog only when the tag matches the remove dialog and the view is an
        // ItemDialogView.
        if (tag == "LLP.RLDT" && dialogView is ItemDialogView) {
            currentDialog = dialogView
            dialogView.setSelectionListener(this)
        }
    }

    companion object
}
