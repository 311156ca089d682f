/*
 * Part of the song pager's presenter: it keeps the attached SongTextLoadView, turns swipe menu
 * actions into page changes on it, and handles results from the edit screen. After an edit it
 * writes the song into the shared pager state at the current position and then shows it. The view
 * handler accepts only a SongTextLoadView and reports any other view as unhandled.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.getParcelable
import ru.garrimex.guitarsongs.core.bundle.getResult
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.songtext.GuidListPresenterFactory
import ru.garrimex.guitarsongs.core.bundle.IntentBundle

class SongPagerPresenter(scope: Scope, private val pagerState: GuidListPresenterFactory.State) : CompositePresenter(scope) {

    private var pagerView: SongTextLoadView? = null

    init {
        registerViewHandler { view ->
            val isHandled = view is SongTextLoadView
            if(isHandled) {
                pagerView = view
            }
            isHandled
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return when (action) {
            MenuAction.SwipePrev -> {
                pagerView?.showPreviousPage()
                // Swipe actions report true even when no view is attached; the page change is
                // simply skipped.
                true
            }

            MenuAction.SwipeNext -> {
                pagerView?.showNextPage()
                true
            }

            else -> super.isFeatureAvailable(action)
        }
    }

    override fun detachView() {
        super.detachView()
        // This runs after super.detachView(), so pagerView stays null whatever the parent call
        // set.
        pagerView = null
    }

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        super.handleResult(location, data)
        if(location == ScreenType.EditScreen) {
            val result = data.getResult()
            // Only result code 65535 is acted on; any other result leaves the list and the view as
            // they are.
            if(result == 65535) {
                // Throws if the bundle holds no parcelable under BundleKey.SA or if its entity
                // isn't a SongAuthor.
                val song: SongAuthor = data.getParcelable(BundleKey.SA)!!.entity as SongAuthor
                val list = pagerState.guidList
                val position = pagerState.currentPos
                // A negative or out-of-range currentPos skips both the list update and the view
                // refresh.
                if(position >=0 && position < list.size) {
                    list[position] = song.toPair()
                    // The list changes right away, while showing the song waits for runWhenActive.
                    runWhenActive {
                        pagerView?.setSong(song)
                    }
                }
            }
        }
    }
}
