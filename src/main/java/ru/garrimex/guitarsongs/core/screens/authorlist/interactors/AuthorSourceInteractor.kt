/*
 * Base for author lists backed by the repository. Each subclass fixes a title and an
 * AuthorListType, and that type picks both the repository stream and the preference key holding
 * the saved scroll position. The position is stored as a VersionInfo string. Reading it resets it
 * to zero whenever its suffix differs from the current joined selected languages.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.model.SongsModel.AuthorListType
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.utils.lazyValue

abstract class AuthorSourceInteractor(
    scope: Scope,
    override val title: String,
    private val type: AuthorListType,
) : BaseInteractor(scope), AuthorListInteractor {
    override fun setAuthor(pos: VersionInfo) {
        // Stored with toString, and read back by VersionInfo.parse in author, so the two formats
        // must stay in step.
        preferences.setStringPref(scrollPosKey, pos.toString())
    }

    override val observable: Observable<Pair<List<GsAuthor>, String>>
        get() = repository.loadAuthors(type) as Observable<Pair<List<GsAuthor>, String>>

    override val author: VersionInfo
        get() {
            val key = scrollPosKey
            val result = VersionInfo.parse(preferences.getStringPref(key, ""))
            // The selected languages are joined with the default ", " separator, so any change in
            // choice or order counts as a different list.
            val version = preferences.selectedLanguages(true).joinToString()
            // A stored position is only valid for the author list it was saved with
            if (result.suffix == null || result.suffix != version) {
                // The reset position is written back at once, so the next read finds a matching
                // suffix and keeps it.
                return VersionInfo(0, 0, version).also {
                    preferences.setStringPref(key, it.toString())
                }
            }
            return result
        }

    /**
     * Computed once, since type is fixed at construction. The when covers all four list types, so
     * a new type must add its own key here.
     */
    private val scrollPosKey by lazyValue {
        when (type) {
            AuthorListType.Main -> SettingKey.EAuthorScrollPos
            AuthorListType.My -> SettingKey.EMyAuthorScrollPos
            AuthorListType.Fav -> SettingKey.EFavAuthorScrollPos
            AuthorListType.Hidden -> SettingKey.EHiddenAuthorScrollPos
        }
    }
}
