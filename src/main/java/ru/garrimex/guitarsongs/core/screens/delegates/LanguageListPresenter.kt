/*
 * Drives a language-choice dialog for a screen and stores the chosen language ids in the
 * repository. Languages are loaded asynchronously through the interactor on isEnabled, on the
 * ChooseLanguage menu action, or after a changed result from LangsManagerScreen. Each load goes to
 * updateLanguages, which shows either a multi-select list or a no-languages message. The view
 * hands each dialog back through select, which registers this presenter as its handler. The
 * selection callbacks turn dialog positions into language ids. The view, the two dialog
 * references, the loaded list and the three flags are shared by these callbacks, and the list is
 * carried across bundles.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.bundle.getParcelableListOrNull
import ru.garrimex.guitarsongs.core.bundle.getResult
import ru.garrimex.guitarsongs.core.bundle.setParcelableList
import ru.garrimex.guitarsongs.core.entities.EntityParcels
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.model.SongsModel.InitState
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.BundleHandler
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePositionPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionView
import ru.garrimex.guitarsongs.core.screens.langlist.LanguageListInteractor

@Suppress("UNCHECKED_CAST")
class LanguageListPresenter(
    scope: Scope,
    private val langsInteractor: LanguageListInteractor,
    private val router: LifecycleCallbacks,
) : BasePositionPresenter(scope),
    BundleHandler,
    ItemSelectionListener,
    ScreenRouter,
    ItemSelectionHandler {

    companion object {
        private const val CHOOSE_LANGUAGES_TAG = "CLA.CLDT"
        private const val NO_LANGUAGES_TAG = "CLA.LLIEDT"
    }

    /**
     * Cleared when the list is shown and set after a selection; onSelectionStart calls
     * router.onCreate only while it is set.
     */
    private var reloadPending = true
    /**
     * Set by onItemRemoved and onSelectionEnd and cleared in onCreate; while set, refreshDialogs
     * does nothing and getCount2 defers to super.
     */
    private var dialogClosed = false
    private var view: ExtendedView? = null
    private var emptyListDialog: ItemDialogView? = null
    private var languageChooserDialog: ItemSelectionView? = null
    /**
     * True only when the database reports InitComplete and the repository's songsLanguages is
     * empty; recomputed after every selection.
     */
    private var initComplete: Boolean = false
    /**
     * Dialog positions index this list directly, so it must stay unchanged between showing the
     * list and handling the selection.
     */
    private var languages: List<GsLanguage> = listOf()

    init {
        // First handler keeps the view only when it is an ExtendedView; returning false leaves
        // other view types unclaimed.
        registerViewHandler(this) { view: BaseView ->
            if (view is ExtendedView) {
                this.view = view
                true
            } else {
                false
            }
        }
        // Runs for any view: subscribes to the database state so initComplete follows it, with
        // errors ignored and the subscription tied to the presenter's disposables.
        registerViewHandler(this) { view: BaseView ->
            storage.getDbState().subscribe(
                { onStateChanged(it) },
                {
                    // ignore
                }
            ).addDisposable()
            true
        }
    }

    private fun onStateChanged(e: InitState) {
        onInitStateChanged(e)
    }

    // ═══════════════════════════════════════════════════════════
    // Диалоги
    // ═══════════════════════════════════════════════════════════

    private fun showLanguageList() {
        val selectedLanguages = repository.selectedLanguages(true)
        val size = languages.size
        val indices = mutableListOf<Int>()
        val langNames = ArrayList<String>()
        val selected = ArrayList<Int>()

        // Keeps the list order for names and marks a language as selected when any stored id
        // string, after skipping blank entries, parses to its id. Example: ids [1,2,5] and stored
        // ["5",""] give selected [2].
        for (i in 0 until size) {
            val lang = languages[i]
            val id = lang.id
            val name = lang.name

            indices.add(id)
            langNames.add(name)
            for (sc in selectedLanguages) {
                if (sc.trim().isEmpty()) continue

                val result = sc.toInt() == id
                if (result) {
                    selected.add(i)
                    break
                }
            }
        }

        val title = resources.languagesTitle()
        // Cleared before showing, so a later onSelectionStart without an intervening selection
        // does not call router.onCreate.
        reloadPending = false
        view?.showFilterDialog(
            CHOOSE_LANGUAGES_TAG,
            title,
            langNames,
            selected.toIntArray(),
            resources.languagesButton(),
            repository.songsLanguages.isNotEmpty(),
        )
    }

    private fun updateLanguages(list: List<GsLanguage>) {
        // The list is stored even when no dialog is shown, so a later selection still indexes
        // current data.
        languages = list
        // Skips showing anything while a dialog is already tracked or super reports empty, which
        // avoids stacking a second dialog.
        if (!isEmpty2()) {
            if (list.isNotEmpty()) {
                showLanguageList()
            } else {
                view?.let {
                    DialogViewDefaults.showMessage(
                        it,
                        NO_LANGUAGES_TAG,
                        resources.languagesTitle(),
                        resources.noLanguagesMessage(),
                        resources.noLanguagesButton()
                    )
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════
    // Вспомогательные методы
    // ═══════════════════════════════════════════════════════════

    private fun resolveLangId(selectedId: String): String? {
        // An empty selection falls back to the language with id 1, then id 2, then the first
        // loaded language, and gives null with no languages. Example: loaded ids [3,2] give "2". A
        // non-empty id string is returned unchanged.
        return if (selectedId.isEmpty()) {
            val russianLang = languages.firstOrNull { it.id == 1 }
            if (russianLang != null) {
                russianLang.id.toString()
            } else {
                val englishLang = languages.firstOrNull { it.id == 2 }
                if (englishLang != null) {
                    englishLang.id.toString()
                } else if (languages.isNotEmpty()) {
                    languages[0].id.toString()
                } else {
                    null
                }
            }
        } else {
            selectedId
        }
    }

    private fun parseLangIds(selectedId: String?): List<String> {
        // Null or empty gives an empty list; "3,5" gives ["3","5"], and a single id gives a
        // one-element list.
        return when {
            selectedId == null -> listOf()
            selectedId.isEmpty() -> listOf()
            !selectedId.contains(',') -> listOf(selectedId)
            else -> selectedId.split(',')
        }
    }

    private fun closeChooser() {
        // The handler is detached before the reference is dropped, so the old dialog no longer
        // calls back into this presenter.
        languageChooserDialog?.setSelectionHandler(null)
        languageChooserDialog = null
    }

    private fun closeLangsDialog() {
        emptyListDialog?.setSelectionListener(null)
        emptyListDialog = null
    }

    private fun onInitStateChanged(it: InitState) {
        // Becomes true only for InitComplete with no song languages in the repository, and only
        // then is the view refreshed.
        initComplete = it == InitState.InitComplete && !repository.songsLanguages.isNotEmpty()
        if (it != InitState.Uninitialized && initComplete) {
            view?.onRefresh()
        }
    }

    override fun getCount2(): Int {
        // Returns the fixed value 5 while the dialog is still open and init is complete; otherwise
        // it uses super's count.
        return if (!dialogClosed && initComplete) {
            5
        } else {
            super.getCount2()
        }
    }

    override fun onStart() {
        super.onStart()
        // The ChooseLanguage entry is flagged by whether the database was already InitComplete
        // when the screen started.
        currentView?.setSortOrder(
            MenuAction.ChooseLanguage,
            storage.getDbState().value == InitState.InitComplete
        )
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when (action) {
            MenuAction.ChooseLanguage -> {
                // Returns true at once while the load runs; unlike isEnabled, the result reaches
                // updateLanguages without the runWhenActive wrapper.
                langsInteractor.loadLanguages(false).subscribe { onLangsUpdated(it as List<GsLanguage>) }.addDisposable()
                logUsage(logger2, "U", "choose_lang")
                return true
            }

            else -> return super.isFeatureAvailable(action)
        }
    }

    override fun getItems(): List<String> {
        val res = mutableListOf<String>().apply {
            // Both dialog tags go ahead of super's items so dialogs reattached by tag are routed
            // to select here.
            add(CHOOSE_LANGUAGES_TAG)
            add(NO_LANGUAGES_TAG)
        }
        res.addAll(super.getItems())
        return res
    }

    override fun isEmpty2(): Boolean {
        // True while either dialog is tracked, which is what stops updateLanguages from opening
        // another one.
        return emptyListDialog != null || languageChooserDialog != null || super.isEmpty2()
    }

    private fun refreshDialogs() {
        if (!dialogClosed) {
            view?.onRefresh()
        }
    }

    override fun saveBundle(bundle: IntentBundle) {
        // Reads languages back from the bundle, unwrapping each parcel as a GsLanguage; an absent
        // list becomes empty.
        val savedLanguages = bundle.getParcelableListOrNull(BundleKey.Langs)
            ?.map { it.entity as GsLanguage }
            ?: listOf()
        languages = savedLanguages
    }

    override fun isEnabled(): Boolean {
        // Each call starts a new load, and the result is applied only when runWhenActive allows
        // it.
        langsInteractor.loadLanguages(false).subscribe { onLangsResult(it as List<GsLanguage>) }.addDisposable()
        return true
    }

    private fun onLangsResult(langs: List<GsLanguage>) {
        runWhenActive { updateLanguages(langs) }
    }

    private fun onLangsUpdated(langs: List<GsLanguage>) {
        updateLanguages(langs)
    }

    override fun detachView() {
        // Detaches the dialog handlers and drops the view so no callback reaches a detached
        // screen.
        super.detachView()
        closeChooser()
        closeLangsDialog()
        view = null
    }

    override fun onCreate() {
        super.onCreate()
        dialogClosed = false
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        when (tag) {
            // A dialog is kept only when its type matches the tag; unknown tags and mismatched
            // types are ignored.
            CHOOSE_LANGUAGES_TAG -> if (dialogView is ItemSelectionView) {
                languageChooserDialog = dialogView
                dialogView.setSelectionHandler(this)
            }

            NO_LANGUAGES_TAG -> if (dialogView is ItemDialogView) {
                emptyListDialog = dialogView
                dialogView.setSelectionListener(this)
            }
        }
    }

    override fun restoreBundle(bundle: IntentBundle) {
        // Writes the current languages into the bundle as parcels under the same key saveBundle
        // reads.
        val list = languages.map { EntityParcels.wrapLanguage(it) }
        bundle.setParcelableList(
            BundleKey.Langs,
            list
        )
    }

    // ═══════════════════════════════════════════════════════════
    // Диалоги
    // ═══════════════════════════════════════════════════════════

    override fun onItemRemoved(dialog: ItemDialogView) {
        // Marks the dialog as closed, so later refreshes are suppressed until onCreate.
        router.onStop()
        dialogClosed = true
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        // Drops the no-languages dialog, then refreshes unless the dialog flow was already closed.
        closeLangsDialog()
        refreshDialogs()
    }

    override fun onIndicesSelected(dialog: ItemSelectionView, positions: IntArray) {
        // Joins the ids of the chosen positions with commas. With ids [1,2,5] and positions [0,2],
        // this builds "1,5" and stores ["1","5"]. No positions give "", so the id-1, id-2,
        // first-language fallback applies.
        val langBuilder = StringBuilder()
        var first = true
        for (p in positions) {
            if (!first) langBuilder.append(",")
            langBuilder.append(languages[p].id)
            first = false
        }
        val currentId = langBuilder.toString()
        val selectedId = resolveLangId(currentId)
        val ids = parseLangIds(selectedId)
        repository.setSelectedLanguages(ids)
        initComplete = !repository.songsLanguages.isNotEmpty()
        // Flags that the stored selection changed, so the next onSelectionStart calls
        // router.onCreate.
        reloadPending = true
    }

    override fun onSelectionStart(dialog: ItemSelectionView) {
        closeChooser()
        // Drops the chooser first so it no longer reports back, and calls router.onCreate only
        // when a new selection was stored.
        if (reloadPending) {
            router.onCreate()
        }
        refreshDialogs()
    }

    override fun onSelectionEnd(dialog: ItemSelectionView) {
        router.onStop()
        dialogClosed = true
    }

    override fun onSelectionChanged(dialog: ItemSelectionView) {
        val langs = repository.songsLanguages
        // Only with no song languages in the repository does it store the fallback language, or
        // nothing if none are loaded.
        if (langs.isEmpty()) {
            val selectedId = resolveLangId("")
            val ids = parseLangIds(selectedId)
            repository.setSelectedLanguages(ids)
        }
    }

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        // Обработка результата из LangsManagerScreen
        if (location == ScreenType.LangsManagerScreen && data.getResult() == 65535) {
            if (data.getBoolean(BundleKey.DataChanged)) {
                langsInteractor.loadLanguages(false).subscribe { onLangsReloaded(it as List<GsLanguage>) }.addDisposable()
            }
        }
    }

    private fun onLangsReloaded(langs: List<GsLanguage>) {
        updateLanguages(langs)
    }
}
