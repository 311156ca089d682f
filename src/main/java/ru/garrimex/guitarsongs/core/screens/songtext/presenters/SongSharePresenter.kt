/*
 * Lets the playing song be shared through SharePresenter. The playback subscription stores a copy
 * of the latest song, onStart enables ShareSong only for a held song and a premium setting, and
 * isFeatureAvailable wraps the song's pair in a one-item MainList key and shares it.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.SharePresenter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class SongSharePresenter(scope: Scope, private val loadSongInteractor: PlaybackInteractor) : SharePresenter(scope) {
	private var song: SongAuthor? = null

	init {
		registerViewHandler {
			loadSongInteractor
					.playbackEvents
					.subscribe({
						// Stores the result of copy() rather than the emitted object.
						// Non-GsSongData events store null.
						song = (it as? SongData.GsSongData)?.sa?.copy()
					}, {
						analytics.logException("ESSAct", it)
					})
					.addDisposable()

			true
		}
	}

	override fun onStart() {
		super.onStart()

		currentView?.setSortOrder(MenuAction.ShareSong, song?.song != null && settings.isPremium)
	}

	override fun isFeatureAvailable(action: MenuAction): Boolean {
		when (action) {
			MenuAction.ShareSong -> {
				val song = song ?: return false

				// If toPair yields null, the action reports false and nothing is shared.
				val sa = song.toPair() ?: return false

				share(SongListKey.MainList(listOf(sa)))

				return true
			}
			else -> {
				return super.isFeatureAvailable(action)
			}
		}
	}
}
