/*
 * Base presenter that toggles a song's favorite flag by list position. The subclass supplies the
 * Song through getItem. The flag is flipped on the in-memory item and saved through
 * ScreenItemUpdater under the item's guid. The ScreenDelegate captured when the view attached then
 * scrolls back to that position.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenItemUpdater

abstract class FavoriteDelegate(scope: Scope, private val itemUpdater: ScreenItemUpdater) : BasePresenter2(scope) {

    private var view: ScreenDelegate? = null

    init {
        registerViewHandler {
            if (it is ScreenDelegate) {
                view = it
                true
            } else
                false
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    fun toggleFavorite(position: Int) {

        val songItem = getItem(position)
        val sed = songItem.sed
        sed.isFav = !sed.isFav

        val uid = sed.guid!!

        // The scroll runs only after the save completes, and only if a view is still attached,
        // since detachView sets it to null.
        itemUpdater.saveItem(uid, sed.isFav).onComplete {
            view?.scrollToPosition(position)
        }
    }

    abstract fun getItem(position: Int): Song

}
