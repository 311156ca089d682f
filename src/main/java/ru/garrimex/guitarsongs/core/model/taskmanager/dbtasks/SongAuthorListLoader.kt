/*
 * Expands a song-author list around one song guid: each record of that song is copied with its
 * media attached and may gain a preceding entry loaded from the repository, while other records
 * pass through unchanged.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SongRepository

class SongAuthorListLoader(
    private val dao: SongRepository,
    private val songGuid: Guid,
    private val list: List<SongAuthor>
) {

    /**
     * Checks the whole input list, not the expanded result; a null guid counts as absent.
     */
    private fun containsSong(list: List<SongAuthor>, song: Guid?): Boolean {

        if (song == null)
            return false

        return list.firstOrNull {
            it.song?.guid == song
        } != null
    }

    fun load(): List<SongAuthor> {

        val result = list.map { record ->

            if (record.song?.guid == songGuid) {

                val entry = SongAuthor(record)

                val guid = record.requireSongGuid()
                dao.getSed(guid)?.let {
                    entry.song?.sed = it
                }

                val foundSong = dao.getSongByGuid(guid, fullText = false)
                if (foundSong != null && !containsSong(list, foundSong.guid)) {

                    val songId = foundSong.guid!!
                    val songMedia = dao.getSed(songId)
                    // Unlike the copied entry, which takes any media found, the new song takes the
                    // media only when it is not the default one.
                    if (songMedia?.isDefault == false)
                        foundSong.sed = songMedia

                    val songEntity = SongAuthor()
                    songEntity.song = foundSong
                    // Indexing the first element requires the repository to return at least one
                    // author for the song.
                    songEntity.setAuthor(dao.getSongAuthors(songId)[0])

                    listOf(songEntity, entry)
                } else {
                    listOf(entry)
                }

            } else {
                listOf(record)
            }
        }.flatten()

        return result
    }

}
