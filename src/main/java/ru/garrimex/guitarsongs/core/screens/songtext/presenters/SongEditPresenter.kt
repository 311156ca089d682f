/*
 * Offers editing of the playing song by duplicating it and opening the add-song screen with that
 * duplicate. The song comes from the playback subscription registered in init. onStart sets the
 * Edit flag from whether a song is held, and isFeatureAvailable runs the duplicate-then-route
 * chain.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.SongActionsRouter
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SongDuplicateInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class SongEditPresenter(scope: Scope, private val loadSongInteractor: PlaybackInteractor, private val duplicateInteractor: SongDuplicateInteractor, private val router: SongActionsRouter) : BasePresenter2(scope) {
	private var song: SongAuthor? = null

	init {
		registerViewHandler {
			loadSongInteractor
					.playbackEvents
					.subscribe({
						// A non-GsSongData event clears the song, so Edit then reports false.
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

		val song = this.song?.song
		currentView?.setSortOrder(MenuAction.Edit, song != null)
	}

	override fun isFeatureAvailable(action: MenuAction): Boolean {
		if (action != MenuAction.Edit) {
			return super.isFeatureAvailable(action)
		}

		val song = song ?: return false

		val fullSa = SongAuthor(song)

		// The router is called only from the success callback, with the duplicate rather than the
		// original. The method's true result does not depend on that callback running.
		duplicateInteractor
				.duplicateSong(fullSa)
				.subscribe {
					router.openSongAdd(it)
				}

		return true
	}
}
