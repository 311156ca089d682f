/*
 * Handles the search menu action and the message dialog it opens, using the latest song data from
 * the playback stream. The view handler accepts any view, keeps it, and subscribes to playback
 * events, storing each one as SongData and logging errors. Choosing the search action shows a
 * dialog tagged "SOYA.PDT" and passes the search string to the router. select then links that
 * dialog back to this presenter until onPositive releases it.
 */
package ru.garrimex.guitarsongs.core.screens.songcomments

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.DialogButtonListener
import ru.garrimex.guitarsongs.core.screens.dialogs.MessageDialogView
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class SongCommentsPresenter(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val router: SongCommentsRouter
) : BasePresenter2(scope), DialogButtonListener {

    private var songData: SongData? = null
    private var view: BaseView? = null
    private var dialog: MessageDialogView? = null

    companion object {
        const val ITEM_LIMIT = 8
    }

    init {
        registerViewHandler {
            // Returning true below means this handler claims every view, not only one specific
            // type.
            view = it

          loadSongInteractor.playbackEvents.subscribe({
              songData = it as SongData
          }) { e: Exception ->
              analytics.logException("SOYA", e)
          }.addDisposable()

            return@registerViewHandler true
        }
    }

    override fun onResume() {
        super.onResume()
        // This is reapplied on every resume through currentView rather than the stored view field.
        currentView?.setSortOrder(MenuAction.SearchOnYoutube, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return when (action) {
            MenuAction.SearchOnYoutube -> {
                val query = songData?.searchString
                // Before the first playback event songData is null, so the action reports
                // unavailable and nothing opens.
                if (query == null) {
                    false
                } else {
                    openYoutubeSearch(query)
                    true
                }
            }
            else -> {
                super.isFeatureAvailable(action)
            }
        }
    }

    private fun openYoutubeSearch(query: String) {
        view?.showSortDialog("SOYA.PDT", this, resources.searchOnYoutubeText(), false)
        router.showComment(query)
    }

    override fun getItems(): List<String> {
        // The dialog tag is listed first, ahead of the parent's items.
        val list = mutableListOf("SOYA.PDT")
        list.addAll(super.getItems())
        return list
    }

    override fun isEmpty2(): Boolean {
        // A held dialog makes this return true whatever the parent reports.
        return dialog != null || super.isEmpty2()
    }

    override fun onCreate() {
        super.onCreate()
        // Closes a dialog still held from earlier; the reference itself is cleared only in
        // onPositive.
        dialog?.close()
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    override fun onPositive() {
        dialog?.setButtonListener(null)
        dialog = null
    }

    override fun onNegative() {

    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        if (tag == "SOYA.PDT" && dialogView is MessageDialogView) {
            dialog = dialogView
            dialogView.setButtonListener(this)
        }
    }

}
