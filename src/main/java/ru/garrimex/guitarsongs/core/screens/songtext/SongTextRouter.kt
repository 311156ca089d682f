/*
 * Routes the song text screen's navigation requests. Nearly every method passes its arguments
 * unchanged to the MainRouter given at construction. showChords and showChordDialog instead call
 * the router member inherited from ForwardingRouter, and showChordDialog adds a localized menu
 * title from DeviceEnvironment. The class holds no state beyond these two references.
 */
package ru.garrimex.guitarsongs.core.screens.songtext

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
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
     * Keeps the constructor argument as a private field, because the plain constructor parameter
     * is only handed to ForwardingRouter and is not a property of this class.
     */
    private val mainRouter: MainRouter = router

    override fun openComments(sa: SongAuthor) {
        mainRouter.openComments(sa)
    }

    /**
     * Goes through the inherited router member rather than mainRouter, and overrides nothing in
     * SongActionsRouter.
     */
    fun showChords(chords: List<Chord>) {
        router.openSelection(chords)
    }

    override fun shareText(initialPath: String, filename: String) {
        mainRouter.shareText(initialPath, filename)
    }

    /**
     * Opens the file manager route with the localizer's menuAccords() text as the first argument,
     * then the chord, then false.
     */
    fun showChordDialog(chord: Chord) {
        router.openFileManager(gsContext.localizer.menuAccords(), chord, false)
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

    override fun openSongEdit() {
        mainRouter.openSongEdit()
    }

    /**
     * Binding and unbinding both go to mainRouter rather than the inherited router member, so the
     * same object receives both calls.
     */
    override fun bindPresenter(screenRouterPresenter: ScreenRouter) {
        mainRouter.bindPresenter(screenRouterPresenter)
    }

    override fun unbindPresenter(screenRouterPresenter: ScreenRouter) {
        mainRouter.unbindPresenter(screenRouterPresenter)
    }

    override fun openDialog(input: String, entriesList: String) {
        mainRouter.openDialog(input, entriesList)
    }

    override fun showResultOf(resId: Int, bundle: IntentBundle) {
        mainRouter.showResultOf(resId, bundle)
    }

    override fun closeScreen() {
        mainRouter.closeScreen()
    }

    override fun openPlayer(title: String, singerId: String) {
        mainRouter.openPlayer(title, singerId)
    }

    override fun openScreen(screen: NamedItem) {
        mainRouter.openScreen(screen)
    }

    override fun openScreenWithAnimation(screen: NamedItem, animate: Boolean) {
        mainRouter.openScreenWithAnimation(screen, animate)
    }

    override fun openBundleScreen(bundle: IntentBundle) {
        mainRouter.openBundleScreen(bundle)
    }

    override fun goToMain() {
        mainRouter.goToMain()
    }

    override fun replaceScreen(screenId: NamedItem) {
        mainRouter.replaceScreen(screenId)
    }

    override fun pushScreen(screenId: NamedItem) {
        mainRouter.pushScreen(screenId)
    }

    /**
     * Attaching and detaching presenters likewise both go to mainRouter.
     */
    override fun attachListPresenter(basePresenter: BasePresenter) {
        mainRouter.attachListPresenter(basePresenter)
    }

    override fun detachPresenter(basePresenter: BasePresenter) {
        mainRouter.detachPresenter(basePresenter)
    }
}
