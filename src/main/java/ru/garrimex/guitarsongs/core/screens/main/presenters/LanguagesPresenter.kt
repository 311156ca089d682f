/*
 * Shows a one-time notice when the app's current language appears as removed in the language list.
 * In attachView, once the database is fully initialised and the notice is not yet marked shown,
 * the languages are loaded. selectLanguage then stores the matching language, which makes
 * getCount2 return 10 and makes isEnabled show the message under CLA_DIALOG_TAG. When select
 * delivers that dialog, the presenter becomes its listener and marks the notice shown in the
 * repository. Editing closes the dialog and refreshes the list, and removal goes back. A
 * changed-data result from the languages manager screen repeats the load.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.bundle.getResult
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.showMessage
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.langlist.LanguageListInteractor

class LanguagesPresenter(
    scope: Scope,
    private val langsInteractor: LanguageListInteractor,
    private val router: MainRouter,
) : BasePresenter2(scope), ScreenRouter, ItemSelectionListener {

    /**
     * listView is set only for an ExtendedView in attachView. dialog is held from select until
     * dismissDialog runs. selectedLang stays pending until isEnabled consumes it.
     */
    private var listView: ExtendedView? = null
    private var dialog: ItemDialogView? = null
    private var selectedLang: GsLanguage? = null

    private fun dismissDialog() {
        // The listener is cleared before the reference is dropped, so the old dialog no longer has
        // this presenter as its listener.
        dialog?.setSelectionListener(null)
        dialog = null
    }

    /**
     * Matches each language by the string form of its id against repository.appLanguage; for
     * example, id 3 matches appLanguage "3". Only a removed language whose notice has not been
     * shown is stored, followed by a list refresh.
     */
    private fun selectLanguage(langs: List<GsLanguage>) {
        val id = repository.appLanguage
        val lang = langs.find { it.id.toString() == id }
        if (lang == null) return
        val loc = repository.isLangAvailableOnServerScreenShowed
        if (lang.isRemoved && !loc) {
            selectedLang = lang
            listView?.onRefresh()
        }
    }

    override fun getItems(): List<String> {
            val items = mutableListOf(CLA_DIALOG_TAG)
            items.addAll(super.getItems())
            return items
        }

    override fun getCount2(): Int {
            return if (selectedLang != null) 10 else super.getCount2()
        }

    override fun isEmpty2(): Boolean {
        return dialog != null || super.isEmpty2()
    }

    override fun isEnabled(): Boolean {
        // With no pending language it defers to the base class. Otherwise the message is shown
        // once and selectedLang is cleared, so the next call does not repeat it.
        val lang = selectedLang ?: return super.isEnabled()
        listView?.showMessage(
            CLA_DIALOG_TAG,
            message = resources.dialogMessage(lang.nameLoc),
            title = resources.dialogTitle(),
            positiveButton = resources.dialogButton(),
        )
        selectedLang = null
        return true
    }

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        // Reloads only when the languages manager screen returned result 65535 with DataChanged
        // set to true. That reload passes false to loadLanguages, where attachView passes true.
        if (location == ScreenType.LangsManagerScreen) {
            if (data.getResult() == 65535) {
                val langs: Boolean = data.getBoolean(BundleKey.DataChanged)
                if (langs) {
                    langsInteractor.loadLanguages(false)
                        .subscribe {
                            runWhenActive {
                                selectLanguage(it)
                            }
                        }
                }
            }
        }
    }

    override fun attachView(view: BaseView) {
        super.attachView(view)
        // Nothing is loaded before the DB state is InitComplete. listView also stays unset in that
        // case, so refreshes and messages from this presenter are skipped until a later attach.
        if (storage.getDbState().value != SongsModel.InitState.InitComplete) return
        if (view is ExtendedView) {
            listView = view
            val av = repository.isLangAvailableOnServerScreenShowed
            if (!av) {
                langsInteractor.loadLanguages(true)
                    .subscribe {
                        runWhenActive {
                            selectLanguage(it)
                        }
                    }
            }
        }
    }

    override fun detachView() {
        super.detachView()
        listView = null
        dismissDialog()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        if (tag == CLA_DIALOG_TAG && dialogView is ItemDialogView) {
            dialog = dialogView
            dialogView.setSelectionListener(this)
            // Setting this flag stops later loads in attachView and stops selectLanguage from
            // storing the language again.
            repository.isLangAvailableOnServerScreenShowed = true
        }
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        dismissDialog()
        listView?.onRefresh()
    }

    override fun onItemRemoved(dialog: ItemDialogView) {
        // Removing the item navigates back without clearing the dialog reference.
        router.goBack()
    }

    override fun setBusy(z: Boolean) = Unit

    override fun onCloseDialog() = Unit

    companion object {
        private const val CLA_DIALOG_TAG = "CLA.DLDT"
    }
}
