/*
 * Exposes the complaint action for the song being played. A playback subscription keeps the latest
 * song, onStart gives the view a PostComplain flag derived from that song, and isFeatureAvailable
 * opens the comments screen for it.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.SongActionsRouter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class SongComplainPresenter(scope: Scope, private val loadSongInteractor: PlaybackInteractor, private val router: SongActionsRouter) : BasePresenter2(scope) {

	private var song: SongAuthor? = null

	init {
		registerViewHandler {
			loadSongInteractor
					.playbackEvents
					.subscribe({
						// Events other than GsSongData set the song back to null.
						song = (it as? SongData.GsSongData)?.sa
					}, {
						analytics.logException("GTESA", it)
					})
					.addDisposable()

			true
		}
	}

	override fun onStart() {
		super.onStart()

		// The flag is true only when the inner song has isSystem set. A missing song at either
		// level gives false.
		currentView?.setSortOrder(MenuAction.PostComplain, song?.song?.isSystem == true)
	}

	override fun isFeatureAvailable(action: MenuAction): Boolean {
		if (action != MenuAction.PostComplain) {
			return super.isFeatureAvailable(action)
		}

		// With no song received yet, the action reports false and routes nowhere.
		val song = song ?: return false

		val fullSa = SongAuthor(song)

		router.openComments(fullSa)
		return true
	}
}
