/*
 * Base for the main, own and favorite song lists. It loads one ListType's songs and keeps a
 * subscription to them until the scope closes. It saves the selected position in preferences under
 * a per-type key, as a VersionInfo string whose suffix records the selected languages. getSelected
 * therefore throws away a position saved under another language set and stores a fresh zero
 * position instead.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.model.SongsModel.ListType
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.utils.lazyValue

abstract class ScrollableSongListInteractor(scope: Scope, override val title: String, private val type: ListType) :
    BaseInteractor(scope), SaListInteractor {

    private val songs = repository.loadSongs(type) as Observable<Pair<List<SongAuthor>, String>>

    private val subscription = songs.subscribe({}, {})

    /**
     * Resolved once, on first use. A ListType with no mapping gives null, which makes select do
     * nothing and getSelected return null.
     */
    private val scrollPosKey: SettingKey? by lazyValue { type.scrollPosKey }

    private val ListType.scrollPosKey: SettingKey?
        get() {
            return when (this) {
                ListType.Main -> SettingKey.EMainSongListScrollPos
                ListType.My -> SettingKey.EMainMySongListScrollPos
                ListType.Fav -> SettingKey.EMainFavSongListScrollPos
                else -> null
            }
        }

    override fun onScopeClosed() {
        super.onScopeClosed()
        subscription.dispose()
    }

    override fun select(pos: VersionInfo) {
        scrollPosKey?.let{
            preferences.setStringPref(it, pos.toString())
        }
    }

    // The stored position is only valid for the language set it was saved with
    override fun getSelected(): VersionInfo? = scrollPosKey?.let{
        val stored = preferences.getStringPref(it, "")
        val storedPos = VersionInfo.parse(stored)
        val suffix = preferences.selectedLanguages(true).joinToString()
        if(storedPos.suffix != null && storedPos.suffix == suffix) storedPos else{
            // If the selected languages join to "en, ru" and the stored suffix is "ru", then
            // VersionInfo(0, 0, "en, ru") is saved and returned.
            val newPos = VersionInfo(0, 0, suffix)
            preferences.setStringPref(it, newPos.toString())
            newPos
        }
    }

    override fun observeItems(): Observable<Pair<List<SongAuthor>, String>> {
        return songs
    }
}
