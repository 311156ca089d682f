/*
 * Reloads from the repository the author-only records of one author guid in a song-author list,
 * returning every other record unchanged, in the same order and count.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SongRepository

class AuthorSongListLoader(
    private val dao: SongRepository,
    private val authorGuid: Guid,
    private val list: List<SongAuthor>
) {

    fun load(): List<SongAuthor> {

        val result = list.map { record ->
            if (record.song != null) {
                record
            } else {
                // Records without an author give a null guid here, which never equals the non-null
                // authorGuid, so they pass through unchanged.
                val currentGuid = record.getAuthor()?.let { GsAuthor(it) }?.guid
                if (currentGuid != authorGuid) {
                    record
                } else {
                    SongAuthor(record).apply {
                        dao.getAuthorByGuid(record.requireAuthorGuid())?.let {
                            setAuthor(it)
                        }
                    }
                }
            }
        }

        return result
    }
}
