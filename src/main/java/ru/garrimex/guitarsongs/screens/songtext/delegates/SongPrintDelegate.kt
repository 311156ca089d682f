/*
 * Handles printing of selected songs, gated by the PrintSongs purchase feature. It receives song
 * lists in two ways: positions picked in songList through setSongs, and lists pushed by
 * loadSasInteractor into pendingForPrintSongs, which the Print menu action consumes. When the
 * feature is owned, the songs are turned into GUID pairs and handed to printInteractor with the
 * attached view. Otherwise they are kept in deferredForPrintSongs while a purchase action is
 * dispatched, and onCreate retries them later. Item and menu enablement require a tablet and
 * either the feature or a positive trial count.
 */
package ru.garrimex.guitarsongs.screens.songtext.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.presenters.registerViewHandler
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextBasePresenter
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextSectionsPresenter

class SongPrintDelegate(scope: Scope, private val songList: SectionedList?,
                        private val loadSasInteractor: ScreenInteractor,
                        private val printInteractor:SongTextSectionsPresenter,
                        private val actionControlInteractor: ParentActionPresenter):
                                                    BasePresenter2(scope), SongTextBasePresenter {
    private var screenView:BaseView? = null
    private var pendingForPrintSongs: List<SongAuthor>? = null
    private var pendingPrintScreen: SongsView? = null
    private var deferredForPrintSongs: List<SongAuthorGuid>? = null

    /**
     * Keeps only the song list from the emitted pair, ignoring the String, then asks the current
     * view to show its dialog.
     */
    private val printSongsCallback: (Pair<List<SongAuthor>, String>) -> Unit = { pair ->
        pendingForPrintSongs = pair.first
        currentView?.showErrorDialog()
    }

    private val printErrorCallback: (Exception) -> Unit = { error ->
        analytics.logException("PAct", error)
    }

    init {
        // Only a SongsView is kept as pendingPrintScreen, and doPrint clears its list after
        // printing.
        registerViewHandler(this) {
            when(it) {
                is SongsView -> {
                    pendingPrintScreen = it
                    true
                }
                else -> {
                    false
                }
            }
        }
        // Accepts any view. Each run opens a new subscription to loadSasInteractor, which is
        // handed to addDisposable.
        registerViewHandler(this) {
            screenView = it
            loadSasInteractor.observeItems().subscribe(printSongsCallback, printErrorCallback).addDisposable()
            true
        }
    }

    private fun checkPrintEnabled(): Boolean {
        return filesInteractor.isAvailableFor(PurchaseFeature.PrintSongs)
    }

    private fun checkTrialEnabled(): Boolean {
        return filesInteractor.countOf(PurchaseFeature.PrintSongs) > 0
    }

    /**
     * The trial count is not checked here; only isAvailableFor decides between printing now and
     * deferring behind MenuAction.BuyPrintFeature.
     */
    private fun tryPrintSongs(list: List<SongAuthor>) {
        val androidList = list.map {
            SongAuthorGuid(it.requireSongGuid(), it.requireAuthorGuid())
        }
        if (filesInteractor.isAvailableFor(PurchaseFeature.PrintSongs)) {
            doPrint(androidList)
            logger2.logUsage("S", "print_song")
        } else {
            deferredForPrintSongs = androidList
            actionControlInteractor.dispatchAction(MenuAction.BuyPrintFeature)
        }
    }

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        super.setSongs(action, positions)
        if (action == ItemAction.Print) {
            // mapNotNull drops positions where songList is null or returns a null item; a non-null
            // item of another type makes the cast throw.
            val spi = positions.mapNotNull {
                songList?.getItem(it.toInt()) as SongAuthor?
            }
            tryPrintSongs(spi)
        }
    }

    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        // From here on this local Boolean shadows the settings property.
        val settings = settings.isTablet
        val enabled =  settings && (checkPrintEnabled() || checkTrialEnabled())
        // Example: for positions [0, 2] where item 2 equals SongAuthor.getEmpty(), empty is true
        // and Print is disabled; an empty positions list leaves empty false.
        val empty = positions.any {
            songList?.getItem(it.toInt()) as SongAuthor? == SongAuthor.getEmpty()
        }
        currentView?.setFilterType(ItemAction.Print, enabled && !empty)
    }

    override fun onResume() {
        super.onResume()
        val enabled = settings.isTablet
        currentView?.setSortOrder(MenuAction.Print,
            enabled && pendingForPrintSongs?.isNotEmpty() == true && (checkPrintEnabled() || checkTrialEnabled()))
    }

    /**
     * Asking about Print starts printing whenever a pushed list exists, and reports true even if
     * printing gets deferred.
     */
    override fun isFeatureAvailable(action: MenuAction): Boolean {
        if (action == MenuAction.Print) {
            val list = pendingForPrintSongs ?: return false
            tryPrintSongs(list)
            return true
        }
        return super.isFeatureAvailable(action)
    }

    override fun onCreate() {
        super.onCreate()
        // A deferred list is printed only once the feature has become available; otherwise it
        // stays for the next onCreate.
        deferredForPrintSongs?.let {
            if (filesInteractor.isAvailableFor(PurchaseFeature.PrintSongs)) doPrint(it)
        }
    }

    /**
     * Without an attached view nothing happens, and deferredForPrintSongs keeps its value; a list
     * coming straight from tryPrintSongs is then dropped, not deferred.
     */
    private fun doPrint(list: List<SongAuthorGuid>) {
        screenView?.let {
            printInteractor.applyLyrics(it, list)
            deferredForPrintSongs = null
            pendingPrintScreen?.clearList()
        }
    }

    /**
     * After detaching, doPrint does nothing until a view handler sets screenView again.
     */
    override fun detachView() {
        super.detachView()
        screenView = null
    }

}
