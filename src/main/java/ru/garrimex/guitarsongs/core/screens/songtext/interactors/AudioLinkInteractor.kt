/*
 * Finds an audio link for a song as a string, where "" means none was found. loadSong returns a
 * link already stored in the song's edit data at once, and otherwise runs getAudioLinkFromFolder
 * on a repository thread. That method needs a saved audio folder path. It then either queries the
 * device media store through AudioLinkLoader or walks the folder tree with findAudioFileRecursive,
 * which gives up after a shared five-second budget.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors

import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.model.concurrency.single.ImmediateSingle
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.utils.now
import ru.garrimex.io.FileEntry
import ru.garrimex.io.MimeType

class AudioLinkInteractor(scope: Scope) : BaseInteractor(scope), SongTextLoader {

    private val audioMimeFilter = MimeType("audio/*")

    /** Queries audio media through the Android ContentResolver. */
    private val audioLinkLoader = AudioLinkLoader(analytics)

    /**
     * Depth-first search that returns the path of the first match, or "" when the song or author
     * is missing, nothing matches or time runs out. Every recursive call gets the same
     * searchStartTime, so TIMEOUT bounds the whole walk rather than each folder. Because forEach
     * is inlined, the returns inside it leave this function directly.
     */
    private fun findAudioFileRecursive(
        sa: SongAuthor,
        entry: FileEntry,
        searchStartTime: TimeMark,
    ): String {
        debug(logger, "findAudioFileRecursive, duration = " + searchStartTime.elapsedNow())
        if (searchStartTime.elapsedNow() > TIMEOUT) {
            debug(logger, "findAudioFileRecursive, timeout")
            return ""
        }
        val song = sa.song ?: return ""
        val author = sa.getAuthor() ?: return ""
        debug(logger, "findAudioFileRecursive, song = ${song.name}")
        // A null child list is handled like an empty folder: the loop is skipped and the method
        // falls through to "".
        entry.listChildren()?.forEach { file ->
            debug(logger, "findAudioFileRecursive, check file ${file.path}")
            if (searchStartTime.elapsedNow() > TIMEOUT) {
                debug(
                    logger,
                    "findAudioFileRecursive:: TIMEOUT, duration = " + searchStartTime.elapsedNow()
                )
                debug(logger, "findAudioFileRecursive, not found")
                return ""
            }
            // Subfolders are searched before the match test. A non-empty result ends the whole
            // search, and an empty one still lets the folder entry itself be tested below.
            if (file.isDirectory()) {
                findAudioFileRecursive(sa, file, searchStartTime).let { path ->
                    if (path.isNotEmpty()) {
                        debug(logger, "findAudioFileRecursive, return1 $path")
                        return path
                    }
                }
            }
            // A file matches when its name contains the song name, or contains the
            // author name and ends with the song name.
            val isMatch = file.name.contains(song.name) ||
                    (file.name.contains(author.name) && file.name.endsWith(song.name))
            if (audioMimeFilter.matches(file.parentPath) && isMatch) {
                debug(logger, "findAudioFileRecursive, return2 ${file.path}")
                return file.path
            }
        }
        debug(logger, "findAudioFileRecursive, not found")
        return ""
    }

    /**
     * Returns "" when no audio folder path is set. On first launch the media store query replaces
     * the folder walk. Otherwise the walk starts at the entry created from the saved path, with a
     * fresh start time.
     */
    private fun getAudioLinkFromFolder(authorSong: SongAuthor): String {
        val audioFolderPath = preferences.audioFolderPath
        debug(logger, "getAudioLink, audioFolderPath = $audioFolderPath")
        if (audioFolderPath.isNotEmpty()) {
            return if (settings.isFirstLaunch) {
                audioLinkLoader.findAudioMedia(settings, authorSong)
            } else {
                findAudioFileRecursive(
                    sa = authorSong,
                    entry = settings.createRequest(audioFolderPath),
                    searchStartTime = now
                )
            }
        }
        return ""
    }

    /**
     * A null SongAuthor or song yields an immediate "". The slower folder search is scheduled only
     * when no stored link exists, and sa is handed through as the single's value.
     */
    override fun loadSong(authorSong: SongAuthor?): Single<String> {
        val sa = authorSong ?: return ImmediateSingle("")
        val song = sa.song ?: return ImmediateSingle("")
        val sed = song.sed
        return if (sed.hasAudioLink) {
            debug(logger, "getAudioLink, audioLinkValid: ${sed.audioLink}")
            ImmediateSingle(sed.audioLink)
        } else {
            ConcurrencyFactory.createNamedSingle(
                name = "lal",
                dbThread = repository.roundRobinThread(),
                value = sa
            ) { arg, _ ->
                getAudioLinkFromFolder(arg)
            }
        }
    }

    companion object {
        /**
         * Total time budget for one search, checked on entry to each folder and before each child.
         */
        private val TIMEOUT = 5.seconds
    }
}
