/*
 * Supplies SongLoader with the songs the repository holds for one user name, hidden ones included
 * only when includeHidden is set.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SongRepository

class UserSongsLoader(
    private val dao: SongRepository,
    langs: List<String>,
    private val userName: String,
    private val includeHidden: Boolean
) : SongLoader(langs) {

    override fun fetchSongs(): List<SongAuthor> =
        dao.getSongsByUser(userName, includeHidden)
}
