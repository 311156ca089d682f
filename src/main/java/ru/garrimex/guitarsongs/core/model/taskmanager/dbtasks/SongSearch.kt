/*
 * Searches songs or authors for one text, choosing the query by an integer position; which set of
 * positions applies depends on whether full-text search is enabled in settings. Position 0 in both
 * sets goes through searchByTitle, which normalises known spellings, filters by language, retries
 * two-word names in reversed order and drops adjacent duplicate names. Unknown positions give null
 * rather than an empty list.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongRepository

class SongSearch(
    private val dao: SongRepository,
    private val appPreferences: AppSettings,
    private val searchText: String,
) {

    /**
     * Positions 1 to 4 pick non-system exact, non-system partial, system exact and system partial
     * matches, in that order.
     */
    private fun searchByOption(position: Int): List<SongAuthor>? {

        return when (position) {
            0 -> searchByTitle(searchText)
            1 -> queryTitles(searchText, false, true)
            2 -> queryTitles(searchText, false, false)
            3 -> queryTitles(searchText, true, true)
            4 -> queryTitles(searchText, true, false)
            else -> null
        }
    }

    /**
     * Used with full-text search; only positions 0 to 2 are valid, others give null.
     */
    private fun searchByFilter(position: Int): List<SongAuthor>? {
        return when (position) {
            0 -> searchByTitle(searchText)
            1 -> queryByPrefix(searchText, false)
            2 -> queryByPrefix(searchText, true)
            else -> null
        }
    }

    private fun searchByTitle(title: String): List<SongAuthor> {

        // Common spellings mapped to the names as they are stored
        val text = when (title.lowercase()) {
            "сумерки" -> "С.У.М.Е.Р.К.И"
            "stalker" -> "S.T.A.L.K.E.R"
            "sts" -> "S.T.S."
            "би2" -> "Би-2"
            "wasp" -> "W.A.S.P."
            "ломо" -> "Л.О.М.О"
            else -> title
        }

        // Only the exact search is filtered by these language ids; the swapped-name results added
        // below are not.
        val main = dao.getLanguageIds()
        val result = dao.searchSongs(text, true)
            .filter { !main.contains(it.langId) }
            .toMutableList()

        val parts = text.split(' ')
        if (parts.size == 2) {
            val swapped = parts[1] + ' ' + parts[0]
            val swap = dao.searchSongs(swapped, exactMatch = false)
            if (swap.isNotEmpty()) {
                result.addAll(swap)
            }
        }

        // Only neighbouring entries with the same name are merged, keeping the first; if a removed
        // one is not system, the kept one is marked non-system too.
        var prev: GsAuthor? = null
        val iterator = result.iterator()
        while (iterator.hasNext()) {
            val curr = iterator.next()
            if (prev != null && prev.name == curr.name) {

                if (!curr.isSystem) {
                    prev.isSystem = false
                }

                iterator.remove()
            } else {
                prev = curr
            }
        }


        return result.map {
            SongAuthor(author = it)
        }
    }

    private fun queryTitles(searchText: String, isSystem: Boolean, exactMatch: Boolean): List<SongAuthor> {

        // A partial system search with fewer than three characters, such as "ab" at position 4,
        // returns empty without querying the repository.
        if (isSystem && !exactMatch && searchText.length < 3)
            return emptyList()

        return dao.searchSongsFiltered(searchText, exactMatch, isSystem, ascending = true)
    }

    private fun queryByPrefix(searchText: String, isSystem: Boolean): List<SongAuthor> {
        return dao.searchAuthors(searchText, isSystem)
    }

    fun load(searchBy: Int): List<SongAuthor>? {

        return if (appPreferences.canUseFts)
            searchByFilter(searchBy)
        else
            searchByOption(searchBy)
    }
}
