package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SyncSetting
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.server.AuthorsResponseParser
import ru.garrimex.guitarsongs.core.server.SongsResponseParser
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.io.ResponseStream

/**
 * Base of the tasks that work on the song database through dao. Run as the refresh task
 * (DefaultTask), it syncs the song catalogue with the song server: the changes since the stored
 * sync time are fetched bunch by bunch and applied to the database, and the time reached is
 * stored. Of the sync choices, Songs decides whether the catalogue (authors, songs, their links and
 * comments) is fetched; Ratings/Comments/Links and My songs decide whether the database that holds
 * them is handed to the server (SystemSongsTask). The server's sync brings no chords, so the Chords
 * choice has nothing to leave out here.
 */
abstract class SongSyncTask(
    scope: Scope,
    dao: SongRepository,
    notifyProgress: Boolean
) : BaseLangTask(scope, dao, notifyProgress) {

    /**
     * Guids of the authors the user removed. A synced author listed here stays hidden.
     */
    private var authorList: List<Guid> = emptyList()
    private var appliedCount = 0
    private var shownPercent = -1

    protected fun setAuthorList(authors: List<Guid>) {
        authorList = authors
    }

    override fun call(): IntentBundle {
        // The sync's progress offers a cancel.
        publishProgress(utils.loadingText(), 0, true)
        var errCode: Int
        try {
            loadRemovedLangIds()
            errCode = processSystemSongs(-1)
            setAuthorList(dao.getAedsList())
        } catch (e: Exception) {
            analytics.logException("SST::runTask 00", e)
            errCode = 132
        }
        errCode = resolveStatus(errCode)
        if (errCode == E_OK && repository.shouldSyncSongs) {
            try {
                // Same loop as in LanguageSyncTask: 7 means the server has nothing more.
                do {
                    errCode = syncBunch(-1)
                } while (errCode == E_OK)
                if (errCode == 7) {
                    dao.updateSyncSetting(SyncSetting.EServerSyncSongsTime, getLastSyncTime())
                    // The day of the last sync, which the out-of-date reminder reads.
                    dao.setSyncVersion(currentUnixTime())
                    errCode = E_OK
                }
            } catch (e: Exception) {
                analytics.logException("SST::runTask 0", e)
                errCode = 115
            }
        }
        errCode = resolveStatus(errCode)
        // New or changed songs make the search index stale.
        if (errCode == E_OK && appliedCount > 0) {
            repository.isFtsTableStale = true
        }
        return buildResult(errCode)
    }

    /**
     * Applies an author list from the server. Missing authors are inserted unless their language
     * is removed.
     */
    protected fun applyAuthors(response: String): Int =
        AuthorsResponseParser(base64Encoder, analytics).parseAuthors(response) { author ->
            applyAuthor(author)
        }

    /**
     * Requests the changes after lastSyncTime (up to the pending time for a language sync) and
     * applies them. The parser gives E_OK when a bunch was applied, and 7 when the server has no
     * more changes.
     */
    protected fun syncBunch(langId: Int): Int {
        val since = getLastSyncTime()
        val url = getServletUrl("sync_songs", mapOf(
            "t" to since,
            "tt" to getPendingSyncTime(),
            "l" to langId))
        return when (val a = getServerStream(url)) {
            // A bunch that does not move the sync time on ends the loop like 7 does.
            is ServerTask.TaskResult.StreamResult -> a.response.use { applyBunch(it) }
                .let { if (it == E_OK && getLastSyncTime() == since) 7 else it }
            is ServerTask.TaskResult.ErrorResult -> a.code
            else -> 999
        }
    }

    private fun applyBunch(stream: ResponseStream): Int =
        SongsResponseParser(base64Encoder, analytics).parse(
            stream,
            { author -> applyAuthor(author!!) },
            { song, _ ->
                dao.syncSong(pendingItems, song, true)
                applied()
            },
            { csa, _ ->
                dao.saveCsa(csa!!, true)
                applied()
            },
            { songGuid, _, comment ->
                dao.saveComment(songGuid, comment!!)
                applied()
            },
            { nick ->
                dao.saveAuthorSettings(nick)
                applied()
            },
            { songGuid, urls ->
                dao.saveUrls(songGuid, urls)
                applied()
            },
            { time ->
                // The next bunch starts where this one ended.
                if (time != null && time > getLastSyncTime()) setLastSyncTime(time)
            }
        )

    private fun applyAuthor(author: GsAuthor): Int {
        dao.syncAuthors(pendingItems, authorList, author, !removedLangIds.contains(author.langId))
        return applied()
    }

    /**
     * Counts an applied item and shows the share of the server's change count done so far. A
     * cancelled task stops the parser with 1.
     */
    private fun applied(): Int {
        if (isTaskCancelled()) return 1
        appliedCount++
        val total = getResultCounts()[0]
        val percent = if (total > 0) minOf(100, appliedCount * 100 / total) else 0
        if (total > 0 && percent != shownPercent) {
            shownPercent = percent
            publishProgress(utils.loadingText(), percent, true)
        }
        return E_OK
    }
}
