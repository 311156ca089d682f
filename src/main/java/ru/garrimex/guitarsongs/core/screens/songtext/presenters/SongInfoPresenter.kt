/*
 * Provides the song information action. The playback subscription keeps the latest song, onStart
 * sets the Information flag from whether a song is held, and isFeatureAvailable opens the
 * song-share route with that song and records a usage entry.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.SongActionsRouter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class SongInfoPresenter(scope: Scope, private val loadSongInteractor: PlaybackInteractor, private val router: SongActionsRouter) : BasePresenter2(scope) {

	private var song: SongAuthor? = null

	init {
		registerViewHandler {
			loadSongInteractor
					.playbackEvents
					.subscribe({
						// Any other kind of event resets the song to null.
						song = (it as? SongData.GsSongData)?.sa
					}, {
						analytics.logException("GTSIA", it)
					})
					.addDisposable()

			true
		}
	}

	override fun onStart() {
		super.onStart()

		val song = this.song?.song

		currentView?.setSortOrder(MenuAction.Information, song != null)
	}

	override fun isFeatureAvailable(action: MenuAction): Boolean {
		if (action != MenuAction.Information) {
			return super.isFeatureAvailable(action)
		}

		val song = song ?: return false

		// The stored SongAuthor is passed directly, without wrapping it in a new SongAuthor. Usage
		// is logged only after routing and only when a song was present.
		router.openSongShare(song)

		logger2.logUsage("U", "songinfo")
		return true
	}
}
