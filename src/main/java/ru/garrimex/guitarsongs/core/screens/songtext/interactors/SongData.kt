/*
 * Defines the data a song-text playback consumer reads: a guid, a search string, a delay and a
 * duration. GsSongData derives every value live from a SongAuthor. PdfSongData and ErrorData store
 * their values and keep duration as a var so that applyDuration can overwrite it.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.io.FileEntry

sealed interface SongData {

    val songGuid: Guid?
    val searchString: String
    val delay: Int
    val duration: Int

    fun applyDuration(duration: Int)

    data class GsSongData(val sa: SongAuthor, val userCommentsCount: Int) : SongData {

        override val songGuid: Guid?
            get() = sa.song?.guid

        // With an author "A" and song "B" this gives "A B". Without an author it gives just the
        // song name, and without a song it gives "".
        override val searchString: String
            get() {
                val song = sa.song ?: return ""
                return sa.getAuthor()?.let { "${it.name} ${song.name}" } ?: song.name
            }

        override val delay: Int
            get() = sa.song?.delay ?: 0

        override val duration: Int
            get() = sa.song?.effectiveDuration ?: 0

        // Writes through to the song entity and does nothing when the song is null.
        override fun applyDuration(duration: Int) {
            sa.song?.updateDuration(duration)
        }
    }

    data class PdfSongData(
        val file: FileEntry,
        override val songGuid: Guid,
        override val delay: Int,
        override var duration: Int,
        override val searchString: String
    ) : SongData {

        /**
         * Because duration is a constructor property of a data class, changing it also changes
         * equals and hashCode.
         */
        override fun applyDuration(duration: Int) {
            this.duration = duration
        }

    }

    data class ErrorData(
        val message: String,
        override val songGuid: Guid? = null,
        override val delay: Int = 0,
        override var duration: Int = 0,
        override val searchString: String = ""
    ) : SongData {

        override fun applyDuration(duration: Int) {
            this.duration = duration
        }

    }

}
