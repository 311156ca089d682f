/*
 * Base presenter that adds a bulk copy-to-my-songs action for screens shown in a SongsView. A
 * registered view handler stores the SongsView when one attaches. setSongs runs the subclass's
 * copyPositions and then clears the list. updateSongs enables or disables the copy action through
 * the subclass's canCopy. detachView drops the stored view.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.interactors.BulkInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2

abstract class CopyToMySongsDelegate(scope: Scope, private val bulkInteractor: BulkInteractor) :
    BasePresenter2(scope) {

    private var view: SongsView? = null

    init {
        // Returns true only when the attached view is a SongsView and has been stored; any other
        // view type gets false.
        registerViewHandler {
            if (it is SongsView) {
                setView(it)
                true
            } else
                false
        }
    }

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        super.setSongs(action, positions)

        // The superclass call above runs for every action, but the copy, list clearing and usage
        // log happen only for this one.
        if (action == ItemAction.CopyToMySongs) {
            copyPositions(positions)
            view?.clearList()
            logUsage(logger2, "U", "copy_to_my")
        }
    }

    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)

        // Reads the base class's currentView, not the stored SongsView, and enables the copy
        // filter only when canCopy accepts the selected positions.
        currentView?.setFilterType(ItemAction.CopyToMySongs, canCopy(positions))
    }

    abstract fun canCopy(positions: List<Int>): Boolean

    abstract fun copyPositions(positions: List<Int>)

    override fun detachView() {
        super.detachView()
        // Cleared after the base detach, so copies made after detaching do not clear the old
        // view's list.
        view = null
    }

    protected fun getInteractor2(): BulkInteractor {
        return bulkInteractor
    }

    protected fun getView(): SongsView? {
        return view
    }

    protected fun setView(view: SongsView) {
        this.view = view
    }
}
