/*
 * Builds a song-list key from the configured library section and the guids of the authors at the
 * selected positions.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.LibrarySection
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.presenters.SharePresenter2

/*
Фильтрует по выбранному типу и выбранному автору
 */
class AuthorTypePresenter(
    scope: Scope,
    dataSource: SectionedList,
    private val itemType: LibrarySection
): SharePresenter2(scope, dataSource) {

    override fun getSongListKey(positions: List<Int>): SongListKey {
        val authors = positions.map {
            val author = dataSource.getItem(it) as GsAuthor
            // Throws if an item is not a GsAuthor or has a null guid.
            author.guid!!
        }
        return SongListKey.TypedList(itemType, authors)
    }
}
