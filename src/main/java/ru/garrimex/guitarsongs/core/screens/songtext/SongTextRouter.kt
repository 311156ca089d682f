package ru.garrimex.guitarsongs.core.screens.songtext

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.routers.ForwardingRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.SongActionsRouter
import ru.garrimex.guitarsongs.core.utils.Chord

class SongTextRouter(
    private val gsContext: DeviceEnvironment,
    router: MainRouter
) :
    ForwardingRouter(router),
    SongActionsRouter {
    /**
     * Keeps the constructor argument typed as MainRouter so the overrides below can call its
     * methods.
     */
    private val mainRouter: MainRouter = router

    override fun openComments(sa: SongAuthor) {
        mainRouter.openComments(sa)
    }

    /**
     * Goes through the inherited router rather than mainRouter.
     */
    fun showChords(chords: List<Chord>) {
        router.openSelection(chords)
    }

    override fun shareText(initialPath: String, filename: String) {
        mainRouter.shareText(initialPath, filename)
    }

    /**
     * Reads the chord preference on every call, so a changed preference applies to the next
     * dialog.
     */
    fun showChordDialog(chord: Chord) {
        router.openFileManager(gsContext.preferences.chordPreference(), chord, false)
    }

    override fun openSongShare(sa: SongAuthor) {
        mainRouter.openSongShare(sa)
    }

    override fun setProgressVisible(visible: Boolean) {
        mainRouter.setProgressVisible(visible)
    }

    override fun openUrl(initialPath: String) {
        mainRouter.openUrl(initialPath)
    }

    override fun openSongReport(sa: SongAuthor) {
        mainRouter.openSongReport(sa)
    }

    override fun showComment(query: String) {
        mainRouter.showComment(query)
    }

    override fun openSongAdd(sa: SongAuthor) {
        mainRouter.openSongAdd(sa)
    }

    override fun onBack() {
        mainRouter.onBack()
    }
}
