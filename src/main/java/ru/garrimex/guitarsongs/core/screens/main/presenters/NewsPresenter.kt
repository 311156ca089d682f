/*
 * Shows a news dialog on the main screen and records how the user answers. When a MainSongRouter
 * view registers, news items are loaded at most once a day and only after the database is
 * initialised; the result is stored and followed by a refresh. isEnabled then logs the event and
 * opens the item under CNA_DIALOG_TAG, and select makes this presenter the dialog's action
 * handler. Each dialog callback logs a usage event and then marks the item read, opens its URL,
 * postpones the next check through newsDialogDate, or discards the item. Separately, onCreate
 * starts a news subscription once more than 10 seconds have passed since construction.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.subscribeQuietly
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.SongActionHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.SongActionView
import ru.garrimex.guitarsongs.core.screens.main.interactors.NewsInteractor
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import kotlin.time.Duration.Companion.seconds

class NewsPresenter(
    scope: Scope,
    private val newsInteractor: NewsInteractor,
    private val router: MainRouter,
) : BasePresenter2(scope), SongActionHandler {

    /**
     * A time mark taken at construction; onCreate measures elapsed time from it.
     */
    private val startTime = settings.clock
    private var view: MainSongRouter? = null
    private var dialog: SongActionView? = null
    private var newsItem: GsNews? = null

    init {
        registerViewHandler { v ->
            return@registerViewHandler if (v is MainSongRouter) {
                setView(v)
                // Both values are compared as seconds, and the gap must exceed 86,400 (24*60*60).
                // For example, a stored value of 1,000,000 allows loading once the current time
                // passes 1,086,400.
                val timeMillis = repository.newsDialogDate
                val time: Int = currentUnixTime()
                // check for news at most once a day
                if (time - timeMillis > 24 * 60 * 60 &&
                    storage.getDbState().value == SongsModel.InitState.InitComplete
                ) {
                    newsInteractor
                            .loadNewsItems()
                            .subscribe(
                                {
                                    // A successful load does not update newsDialogDate; only
                                    // onOpened, onClosed or a failure does.
                                    setNewsItem(it)
                                    runWhenActive {
                                        view?.onRefresh()
                                    }
                                },
                                { e ->
                                    repository.newsDialogDate = time
                                    // On failure the date is still advanced, so the next attempt
                                    // waits another day. An ErrorCodeException with code 65535 is
                                    // not logged; any other error is.
                                    if (!(e is ErrorCodeException && e.errorCode == 65535)) {
                                        logger2.error("Unexpected error in CheckNewsAction: $e")
                                    }
                                }
                            ).addDisposable()
                }
                true
            } else {
                false
            }
        }
    }

    private fun setView(v: MainSongRouter) {
        view = v
    }

    private fun setNewsItem(item: GsNews) {
        newsItem = item
    }

    private fun logEvent(s: String) {
        logger2.logUsage(NEWS_CATEGORY, "ND: $s")
    }

    private fun dismissDialog() {
        dialog?.setActionHandler(null)
        dialog = null
    }

    override fun getItems(): List<String> {
            val items = mutableListOf(CNA_DIALOG_TAG)
            items.addAll(super.getItems())
            return items
        }

    override fun getCount2(): Int {
            // Returns 95 while a news item is pending, otherwise the inherited count.
            return if (newsItem != null) 95 else super.getCount2()
        }

    override fun isEmpty2(): Boolean {
        return dialog != null || super.isEmpty2()
    }

    override fun isEnabled(): Boolean {
        val item = newsItem ?: return super.isEnabled()
        // Returns false if an item is pending but no view is attached, which leaves the item for a
        // later call.
        val v = view ?: return false
        logEvent("Shown")
        v.onItemSelected(item, CNA_DIALOG_TAG)
        return true
    }

    /**
     * Only pushes newsDialogDate to now, which postpones the next load by a day; the stored item
     * is kept.
     */
    override fun onOpened(dialog: SongActionView) {
        logEvent("Cancel")
        repository.newsDialogDate = currentUnixTime()
    }

    override fun onSaved(dialog: SongActionView) {
        val item = newsItem ?: return
        logEvent("Download now")
        newsInteractor.markNewsRead(item)
            .subscribe {
                // Uses url1 unless it is empty, then url2, and opens the URL only after
                // markNewsRead completes.
                router.openUrl(item.url1.ifEmpty { item.url2 })
            }
    }

    override fun onCreate() {
        super.onCreate()
        // Acts only until the news is checked. The isNewsLoading flag starts the subscription
        // once, and only after 10 seconds from construction, so onCreate calls in the first 10
        // seconds do nothing.
        if (!settings.isNewsChecked()) {
            val mark = startTime.elapsedNow()
            if (mark > 10.seconds && !settings.isNewsLoading()) {
                settings.setNewsLoading(true)
                newsInteractor.subscribeToNews()
            }
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
        dismissDialog()
    }

    override fun onShared(dialog: SongActionView) {
        val item = newsItem ?: return
        logEvent("Close")
        // Marks the item read without waiting for or reporting the result, and opens no URL.
        newsInteractor.markNewsRead(item).subscribeQuietly()
    }

    override fun onClosed(dialog: SongActionView) {
        // Like onOpened, this only moves newsDialogDate to now and keeps the item.
        logEvent("Remind later")
        repository.newsDialogDate = currentUnixTime()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        if (tag == CNA_DIALOG_TAG && dialogView is SongActionView) {
            dialog = dialogView
            dialogView.setActionHandler(this)
        }
    }

    override fun onDeleted(dialog: SongActionView) {
        // Dropping the item makes getCount2 and isEnabled fall back to the base class before the
        // refresh.
        newsItem = null
        dismissDialog()
        view?.onRefresh()
    }

    companion object {
        private const val CNA_DIALOG_TAG = "CNA.NDT"
        private const val NEWS_CATEGORY = "NewsDialog"
    }
}
