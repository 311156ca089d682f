/*
 * Parent presenter of the song edit screen. It registers with MainViewModel for the lifetime of
 * its scope and moves the edit and feedback states into and out of an IntentBundle. It also
 * resolves the child presenters from the Koin scope and adds each one as a delegate.
 */
package ru.garrimex.guitarsongs.core.screens.songedit

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.screens.base.BundleHandler
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.FeedbackInteractor
import ru.garrimex.guitarsongs.core.screens.general.presenters.SendPresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditInteractor.SongEditState

class SongEditScreenPresenter(
                              scope: Scope,
                              private val screenModule: MainViewModel,
                              private val songEditState: SongEditState,
                              private val postComplainState: FeedbackInteractor.State
) : CompositePresenter(scope), BundleHandler {

    init {
        screenModule.attachDelegate(this)
    }

    override fun restoreBundle(bundle: IntentBundle) {
        // Writes both states into the bundle through their save methods.
        songEditState.saveState(bundle)
        postComplainState.save(bundle)
    }

    override fun saveBundle(bundle: IntentBundle) {
        // Reads both states back; SongEditState fills its copies only while they are still
        // untouched.
        songEditState.restoreState(bundle)
        postComplainState.restore(bundle)
    }

    override fun onScopeClosed() {
        // Reverses the attachDelegate call made in init.
        screenModule.detachDelegate(this)
    }

    fun getSongPresenter(): SendPresenter {
        // Each getter resolves its presenter from this scope and adds it to this composite's
        // delegates before returning it.
        val presenter: SendPresenter = scope.get(null, null)
        addDelegate(presenter)
        return presenter
    }

    fun getFormPresenter(): SongEditFormPresenter {
        val presenter: SongEditFormPresenter = scope.get(null, null)
        addDelegate(presenter)
        return presenter
    }

    fun getTextPresenter(): SongTextUndoPresenter {
        val presenter: SongTextUndoPresenter = scope.get(null, null)
        addDelegate(presenter)
        return presenter
    }
}
