/*
 * Wraps one SongDatabase, created with the repository, and turns its tables into the app's
 * operations on songs, authors, author links, chords, folders, playlists, languages, news,
 * settings and sync state. Most methods forward to a single table. The rest combine several
 * tables, often between beginTransaction and endTransaction, where work is kept only if
 * setTransactionSuccessful runs first. Songs and authors are keyed by Guid and folders by Int id.
 * Incoming sync data enters through methods such as syncSong, syncAuthors, appendFolders,
 * appendPlaylists and saveCsa, while the unsynced getters and getSyncTime report local state.
 */
package ru.garrimex.guitarsongs.core.model

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logDbStructStat
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsComment
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.entities.GsNamedItem
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.Sender
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid
import ru.garrimex.guitarsongs.core.entities.SongEditData
import ru.garrimex.guitarsongs.core.entities.SongUrl
import ru.garrimex.guitarsongs.core.entities.SyncRecord
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.entities.enums.SyncSetting
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.AccordTransposer
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.guitarsongs.db.SongDatabase
import ru.garrimex.guitarsongs.db.SongsDbFinder
import ru.garrimex.guitarsongs.db.tables.AuthorTable
import ru.garrimex.io.FileResolver

/**
 * Builds its SongDatabase as soon as the repository is constructed, so the database is set up at
 * that point and not on first use; gsContext.syncTask is both the storage passed to the database
 * and the place clearAllData looks for database files.
 */
class SongRepository(
    private val gsContext: DeviceEnvironment,
    private val assetsLoader: FileResolver,
    private val appPreferences: AppSettings,
    private val analytics: AnalyticsLogger,
) {
    private val logger = analytics.logger
    /**
     * Handed to SongDatabase as its storage; it is the same object clearAllData reads again
     * through gsContext.syncTask.
     */
    private val storage = gsContext.syncTask
    /**
     * The only shared state: every table access below goes through this instance, and closeDb
     * closes it for all methods at once.
     */
    private val dao = SongDatabase(gsContext, assetsLoader, appPreferences.prefManager, analytics, storage).also {
        analytics.logMessage("Dao: init")
    }

    /**
     * Any exception is logged under "MainMySongLoader" and turned into an empty list, so callers
     * cannot tell a failed read from having no user songs.
     */
    private fun loadMainSongs(includeHidden: Boolean): List<SongAuthor> {
        try {
            return dao.authorToSong.getUserSongs(includeHidden)
        } catch (e: Exception) {
            analytics.logException("MainMySongLoader", e)
        }

        return listOf()
    }

    /**
     * Returns the bare link row only; getSongsByIds and getSongAuthor fill in its song and author
     * afterwards.
     */
    private fun findSongAuthor(songGuid: Guid, authorGuid: Guid): SongAuthor? {
        return dao.authorToSong.findSongAuthor(songGuid, authorGuid)
    }

    /**
     * Logs one structure stat per schema entry; exceptions are dropped without logging, so a
     * failed schema read does not keep flushAnalytics from clearing openError.
     */
    private fun logAnalyticsEntries() {
        try {
            for ((name, info) in dao.readSchema()) {
                analytics.logDbStructStat(name, info)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Takes candidates in findAuthors order (name matches, then a nickname-resolved author) and
     * returns the first one that is visible and whose system flag equals isSystem, or null.
     */
    private fun findAuthor(authorName: String, isSystem: Boolean): GsAuthor? {
        for (author in findAuthors(authorName)) {
            if (author.isHidden || author.isSystem != isSystem) continue
            return author
        }
        return null
    }

    // Copies the song into a user song and links the copy to a user author with the given name
    private fun linkSongToAuthor(db: SongDatabase, songGuid: Guid, authorName: String?) {
        // A null author name means the song is neither copied nor linked.
        if (authorName == null) return
        val songTable = db.songs
        val authorTable = db.authors
        val linkTable = db.authorToSong
        // Throws NullPointerException when the guid is not in the table; copyToMySongs catches it
        // and reports 0.
        val song = songTable.getByGuid(songGuid)!!
        val copyGuid = Guid()
        // Giving the loaded object a new guid makes the following insert write a second row,
        // leaving the source song's row unchanged.
        song.setGuid(copyGuid)
        song.isSystem = false
        // May unhide an existing user author or insert a new one before the copy is linked to it.
        val current = obtainUserAuthor(authorTable, authorName, findAuthors(authorName))
        songTable.insert(song)
        linkTable.insertSaLink(copyGuid, current.guid!!, 0)
    }

    // Picks a user author from the candidates (restoring a hidden one if needed) or creates a new one
    private fun obtainUserAuthor(authorTable: AuthorTable, authorName: String, candidates: List<GsAuthor>?): GsAuthor {
        // Among non-system candidates the first becomes a fallback; the next visible non-system
        // candidate replaces it and ends the loop. Example: [system A, hidden user B, visible user
        // C] picks C; [hidden user B] alone picks B, which is then unhidden.
        var found: GsAuthor? = null
        if (candidates != null && candidates.isNotEmpty()) {
            for (candidate in candidates) {
                if (candidate.isSystem) continue
                if (found == null) {
                    found = candidate
                    continue
                }
                if (!candidate.isHidden) {
                    found = candidate
                    break
                }
            }
            // The unhide is written both to the object and to the table so later lookups see the
            // author as visible.
            if (found != null && found.isHidden) {
                found.isHidden = false
                authorTable.setHidden(found.guid!!, false)
            }
        }
        if (found != null) return found
        // Reached when no non-system candidate exists; a new user author with a fresh guid is
        // inserted and returned.
        val author = GsAuthor()
        author.name = authorName
        author.guid = Guid()
        author.isSystem = false
        authorTable.insertAuthor(author)
        return author
    }

    /**
     * Returns false on any exception; the finally blocks end the transaction without success, so
     * partial deletions are rolled back.
     */
    private fun removeAuthorSongs(author: GsAuthor): Boolean {
        try {
            val songTable = dao.songs
            val sedTable = dao.seds
            val linkTable = dao.authorToSong
            val authorTable = dao.authors
            val syncTable = dao.syncRecords
            val playlistTable = dao.playlist
            // System author: its songs are deleted outright, its sync record is set with true and
            // time 0, and the author is hidden rather than deleted.
            if (author.isSystem) {
                // The song list is read before the transaction begins, so only the writes below
                // are covered by it.
                val authorSongs = linkTable.getSongsOfAuthor(author, true)
                dao.beginTransaction()
                val result: Boolean
                try {
                    for (song in authorSongs) {
                        val songGuid = song.guid!!
                        songTable.deleteByGuid(songGuid)
                        sedTable.clearUserData(songGuid)
                        playlistTable.markSongRemoved(songGuid)
                        linkTable.deleteLink(songGuid, author.guid!!)
                    }
                    val authorGuid = author.guid!!
                    // Records the author's removal with sync time 0 before hiding the author in
                    // the same transaction.
                    syncTable.updateState(authorGuid, true, 0L)
                    result = authorTable.setHidden(authorGuid, true)
                    dao.setTransactionSuccessful()
                } finally {
                    dao.endTransaction()
                }
                return result
            }
            // User author: its songs are kept but hidden and marked unmodified, then the author
            // row itself is deleted.
            val authorSongs = linkTable.getSongsOfAuthor(author, true)
            dao.beginTransaction()
            val result: Boolean
            try {
                for (song in authorSongs) {
                    val songGuid = song.guid!!
                    songTable.markHiddenAndUnmodified(songGuid)
                    sedTable.clearUserData(songGuid)
                    playlistTable.markSongRemoved(songGuid)
                    linkTable.deleteLink(songGuid, author.guid!!)
                }
                result = authorTable.deleteAuthor(author)
                dao.setTransactionSuccessful()
            } finally {
                dao.endTransaction()
            }
            return result
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Guitalele chords are not looked up under their own instrument: the name is shifted by 7
     * through Chord with a German-notation transposer, matched among acoustic guitar chords, and
     * each match's name is shifted back by -7 with the same transposer.
     */
    fun findAccords(instrument: InstrumentType, canonicalAccordName: String): List<Accord> {
        return if (instrument == InstrumentType.EGuitalele) {
            val parser = Chord(AccordTransposer(SongLanguage.EGerman), canonicalAccordName, 7)
            val accordName = parser.format(true, true)
            dao.accords.findAccordsByName(InstrumentType.EAcousticGuitar, accordName).map { srcAccord ->
                srcAccord.copy(
                    name = Chord(parser.transposer, srcAccord.name, -7).format(true, true)
                )
            }
        } else {
            // Other instruments are searched directly with the given name.
            dao.accords.findAccordsByName(instrument, canonicalAccordName)
        }
    }

    /**
     * Reads through getByRatingGuid and, unlike findSongByGuid, does not attach the song's edit
     * data.
     */
    fun getSongByGuid(guid: Guid, fullText: Boolean): Song? {
        return dao.songs.getByRatingGuid(guid, fullText)
    }

    /**
     * A modifiedTime of 0 is what getNewOwnSongs looks for when collecting own songs that count as
     * new.
     */
    fun resetSongTime(song: Song) {
        song.modifiedTime = 0L
        dao.songs.updateSong(song)
    }

    fun countAccords(type: InstrumentType): Int {
        return dao.accords.countAccordsByType(type)
    }

    // A system song that is not an own song is returned as an unsaved user copy
    fun getEditableSong(songGuid: Guid): Song? {
        val song = findSongByGuid(songGuid) ?: return null
        // The copy gets refGuid set to the source guid and a null guid; insertSong later uses that
        // refGuid to find the source song and move its playlists and favourite mark onto the saved
        // copy.
        if (song.isSystem && !isOwnSong(songGuid)) {
            val copy = Song(song)
            copy.refGuid = copy.guid
            copy.setGuid(null)
            copy.isSystem = false
            return copy
        }
        return song
    }

    fun updateItemPosition(flagId: Int, songGuid: Guid, flagNum: Int): Boolean {
        return dao.playlist.updatePlaylistNum(flagId, songGuid, flagNum)
    }

    @Throws(ErrorCodeException::class)
    fun getAeds(): List<SyncRecord> {
        return dao.syncRecords.listUnsynced()
    }

    fun getSongsOfAuthorList(author: GsAuthor): List<Song> {
        return dao.authorToSong.getSongsOfAuthor(author, true)
    }

    /**
     * For system songs only the edit data is written; for user songs only the duration is updated,
     * and nothing else on the song is saved here.
     */
    fun saveSong(song: Song) {
        if (song.isSystem) {
            dao.seds.save(song.sed)
            return
        }
        dao.songs.updateDuration(song)
    }

    fun getFavoriteAuthors(isSystem: Boolean): List<GsAuthor> {
        return dao.authorToSong.getFavoriteAuthors(isSystem)
    }

    fun getPlaylistItems(folderId: Int): List<Playlist> {
        return dao.authorToSong.getPlaylistSongs(folderId)
    }

    /**
     * Failures are logged as a warning and not rethrown, so loops such as addFavorites and
     * insertSong carry on after one failed write.
     */
    fun setSongFavorite(songGuid: Guid, isFavorite: Boolean) {
        try {
            dao.seds.setFavorite(songGuid, isFavorite)
        } catch (e: Exception) {
            analytics.logWarning("DM", "usfs $e")
        }
    }

    /**
     * Returns only virtual folders; an ErrorCodeException is logged and yields an empty list.
     */
    fun getFavoriteFolders(): List<GsFolder> {
        return try {
            dao.libraryFolders.listVirtual()
        } catch (e: ErrorCodeException) {
            analytics.logException("getAllFolds", e)
            listOf()
        }
    }

    fun getSongCount(langId: Int): Int {
        return dao.songs.countSongs(langId)
    }

    /**
     * Applies the mark to each song returned by getFavoriteSongsByAuthor for this author, one
     * edit-data write per song.
     */
    fun setAuthorFavorite(author: GsAuthor, isFavorite: Boolean) {
        val linkTable = dao.authorToSong
        val sedTable = dao.seds
        for (link in linkTable.getFavoriteSongsByAuthor(author)) {
            sedTable.setFavorite(link.requireSongGuid(), isFavorite)
        }
    }

    fun getUnsyncedFolders(): List<GsFolder> {
        return dao.libraryFolders.listUnsynced()
    }

    fun getHistory(): List<SongAuthor> {
        return dao.opensHistory.getAll()
    }

    fun updateScrollPosition(sed: SongEditData) {
        dao.seds.setMetronomePeriod(sed)
    }

    fun getLanguages(isRemoved: Boolean): List<GsLanguage> {
        return dao.langs.getLanguages(isRemoved)
    }

    /**
     * Each DataKind reads its latest sync time from a different source: five from table maxima and
     * two from stored settings; the when is exhaustive, so a new DataKind needs a branch here.
     */
    fun getSyncTime(type: DataKind): Long {
        return when (type) {
            DataKind.Seds -> dao.seds.maxSyncTime()
            DataKind.Aeds -> dao.syncRecords.findMaxSync()
            DataKind.Msds -> dao.songs.getMaxModified()
            DataKind.Folders -> dao.libraryFolders.findMaxSync()
            DataKind.Playlists -> dao.playlist.maxSyncTime()
            DataKind.OwnSongs -> dao.ownSongGuids.maxSyncTime()
            DataKind.Accords -> dao.settings.getSettingLong(SyncSetting.EServerSyncAccordsTime)
            DataKind.SystemSongs -> dao.settings.getSettingLong(SyncSetting.EServerSyncSongsTime)
        }
    }

    fun updateFontSize(sed: SongEditData) {
        dao.seds.setFont(sed)
    }

    /**
     * Language ids arrive as strings and are parsed with toInt, so a non-numeric entry throws
     * NumberFormatException.
     */
    fun getTopSongs(langId: Int, langs: List<String>): List<SongAuthor> {
        return dao.authorToSong.getTopRatedSongsByLanguages(langId, langs.map { it.toInt() })
    }

    /**
     * Stores sed.myRating as the song's rating; the guid must be non-null.
     */
    fun updateReadMark(sed: SongEditData) {
        dao.seds.setRating(sed.guid!!, sed.myRating)
    }

    fun getSongs(): List<Song> {
        return dao.songs.getUnsyncedUserSongs()
    }

    fun getTopUsers(): List<Sender> {
        return dao.songs.getTopSenders()
    }

    // Removes the song from folders that are no longer selected and adds it to the newly selected ones
    fun setSongFolders(song: Song, folderIds: IntArray) {
        val playlistTable = dao.playlist
        val foldersTable = dao.libraryFolders
        val currentIds = foldersTable.getFoldersOfSong(song.guid!!).map { it.id }
        val removedIds = currentIds.subtract(folderIds.toSet())
        val addedIds = folderIds.subtract(currentIds)
        for (folderId in removedIds) {
            playlistTable.markRemoved(folderId, song.guid!!)
        }
        for (folderId in addedIds) {
            addSongToPlaylist(song, folderId, 0)
        }
    }

    /**
     * User songs come first (hidden ones excluded), followed by the results of
     * getRemoteSongs(false) when showSystem is set; no duplicate check is made between the two
     * lists.
     */
    fun getSongsWithSystem(showSystem: Boolean): List<SongAuthor> {
        val list = loadMainSongs(false)
        if (showSystem) {
            val all = list.toMutableList()
            all.addAll(getRemoteSongs(false))
            return all
        }
        return list
    }

    fun getUrlCount(): Int {
        return dao.urls.count()
    }

    /**
     * Setting syncTime to 0 before saving makes the edit data look unsynced again.
     */
    fun resetSed(sed: SongEditData) {
        val sedTable = dao.seds
        sed.syncTime = 0L
        sedTable.save(sed)
    }

    // Own songs that have no modification time yet
    fun getNewOwnSongs(): List<Song> {
        val result = ArrayList<Song>()
        // Guids with no song row are skipped, and so are songs whose modifiedTime is above 0.
        for (guid in getOwnSongGuids()) {
            var song = dao.songs.getByGuid(guid)
            if (song != null && song.modifiedTime > 0L) {
                song = null
            }
            if (song != null) {
                result.add(song)
            }
        }
        return result
    }

    fun getUrls(songGuid: Guid): List<SongUrl> {
        return dao.urls.getAllByGuid(songGuid)
    }

    /**
     * Writes only modifiedTime, taken from the passed song.
     */
    fun updateSongVersion(song: Song) {
        val songTable = dao.songs
        val songGuid = song.guid!!
        songTable.updateModified(songGuid, song.modifiedTime)
    }

    fun getPlaylistsAll(): List<Playlist> {
        return dao.playlist.getUnsynced()
    }

    fun getSongsByUser(username: String, isSystem: Boolean): List<SongAuthor> {
        return dao.authorToSong.getSongsByUser(username, isSystem)
    }

    /**
     * The timestamp is taken before the insert; a failed insert is logged under "CUSTT" and not
     * rethrown.
     */
    fun addToOpenHistory(sa: SongAuthor) {
        val time = currentUnixTime()
        try {
            dao.opensHistory.insert(sa, time)
        } catch (e: Exception) {
            analytics.logException("CUSTT", e)
        }
    }

    fun getAedsList(): List<Guid> {
        return dao.syncRecords.listRemoved()
    }

    /**
     * The folder id comes from the insert's returned row id, converted to Int; any exception
     * yields null, which renameFolder does not allow.
     */
    fun insertFolder(name: String, isVirtual: Boolean): GsFolder? {
        return try {
            val foldersTable = dao.libraryFolders
            val folder = GsFolder()
            folder.name = name
            folder.isVirtual = isVirtual
            folder.id = foldersTable.insert(folder).toInt()
            folder
        } catch (e: Exception) {
            null
        }
    }

    fun updateTonality(sed: SongEditData) {
        dao.seds.setTranspose(sed)
    }

    fun getSeds(): List<SongEditData> {
        return dao.seds.getUnsynced()
    }

    /**
     * Inserts without checking for an existing author of the same name; the new author is a user
     * author with langId 0 and a fresh guid.
     */
    fun insertAuthor(name: String): GsAuthor {
        val authorTable = dao.authors
        val author = GsAuthor()
        author.name = name
        author.langId = 0
        author.guid = Guid()
        author.isSystem = false
        authorTable.insertAuthor(author)
        return author
    }

    /**
     * Songs are all added at index 0 and a failed add is only logged by addSongToPlaylist; the
     * folder is then read back by id.
     */
    fun createFolderWithSongs(songs: List<Song>, folderId: Int): GsFolder {
        for (song in songs) addSongToPlaylist(song, folderId, 0)
        try {
            return dao.libraryFolders.findById(folderId)!!
        } catch (e: ErrorCodeException) {
            analytics.logWarning("DM", "usp $e")
            throw e
        }
    }

    /**
     * Reads guids through dao.songs.getAllGuids, not through ownSongGuids as getOwnSongGuids does;
     * errors give an empty list.
     */
    fun getOwnSongs(): List<Guid> {
        return try {
            dao.songs.getAllGuids()
        } catch (e: Exception) {
            analytics.logException("getOwnSongs", e)
            listOf()
        }
    }

    fun isOwnSong(songGuid: Guid): Boolean {
        return dao.ownSongGuids.contains(songGuid)
    }

    fun updateSyncSetting(key: SyncSetting, value: Long) {
        dao.settings.setSettingLong(key, value)
    }

    /**
     * Queries are made in this order: the first language, then language 0 when hasFilter is false,
     * then the remaining languages. Example: ["5", "7"] with hasFilter false gives songs of 5,
     * then 0, then 7. An empty list throws IndexOutOfBoundsException, and repeated entries are not
     * merged.
     */
    fun getSongsByLanguages(langs: List<String>, hasFilter: Boolean, showHidden: Boolean): List<SongAuthor> {
        val linkTable = dao.authorToSong
        val list = linkTable.getSongsByLanguage(langs[0].toInt(), showHidden, false).toMutableList()
        if (!hasFilter) list.addAll(linkTable.getSongsByLanguage(0, showHidden, false))
        for (i in 1..<langs.size) {
            list.addAll(linkTable.getSongsByLanguage(langs[i].toInt(), showHidden, false))
        }
        return list
    }

    /**
     * Pairs without a link row are skipped; the author and song are looked up separately and
     * either may be null on the result.
     */
    fun getSongsByIds(guids: List<SongAuthorGuid>): List<SongAuthor> {
        val songFullInfo = mutableListOf<SongAuthor>()
        for (entry in guids) {
            val guidSong = entry.songGuid
            val guidAuthor = entry.authorGuid
            val sq = findSongAuthor(guidSong, guidAuthor) ?: continue
            sq.setAuthor(getAuthorByGuid(guidAuthor))
            sq.song = findSongByGuid(guidSong)
            songFullInfo.add(sq)
        }
        return songFullInfo
    }

    fun getAuthorByGuid(guid: Guid?): GsAuthor? {
        if (guid == null) return null
        return dao.authors.findAuthorByGuid(guid)
    }

    /**
     * Clears isFtsTableStale only after the index is built; resetDatabase drops the index and sets
     * the flag again.
     */
    fun createSearchIndex() {
        dao.authorToSong.createSearchIndex()
        appPreferences.isFtsTableStale = false
    }

    /**
     * includeSystem and includeUser are merged into one flag for the query, so setting either
     * gives the same result.
     */
    fun querySongs(langId: Int, includeSystem: Boolean, includeUser: Boolean, onlyFavorites: Boolean): List<SongAuthor> {
        return dao.authorToSong.getSongsByLanguage(langId, includeSystem || includeUser, onlyFavorites)
    }

    /**
     * Does nothing if the language is unknown. Each linked song is deleted together with its edit
     * data, playlist rows, urls, comments and link, all in one transaction; then the language's
     * authors get setHiddenForLanguage(langId, false) and the language is flagged removed.
     */
    fun removeLanguage(langId: Int, progress: (Int) -> Unit) {
        val language = dao.langs.getLanguage(langId) ?: return
        val links = dao.authorToSong.getSongsByLanguage(langId, true, false)
        val size = links.size
        dao.beginTransaction()
        try {
            var index = 0
            for (link in links) {
                // Progress is reported before each song as index * 100 / size; with 4 songs that
                // is 0, 25, 50, 75, and 100 is never sent. With no songs the loop does not run, so
                // there is no division by zero.
                progress(index * 100 / size)
                index++
                val songGuid = link.requireSongGuid()
                dao.seds.deleteSongExt(songGuid)
                dao.playlist.deleteSong(songGuid)
                dao.urls.deleteBySong(songGuid)
                dao.comments.delete(songGuid, -1L)
                dao.songs.deleteByGuid(songGuid)
                dao.authorToSong.deleteLink(songGuid, link.requireAuthorGuid())
            }
            dao.authors.setHiddenForLanguage(langId, false)
            language.isRemoved = true
            dao.langs.updateLanguage(language)
            dao.setTransactionSuccessful()
        } finally {
            dao.endTransaction()
        }
        // Runs after the transaction has ended, whether or not it committed.
        dao.vacuum()
    }

    /**
     * Unlike findAuthors, a nickname match adds every author sharing the resolved author's name,
     * not just that author; the set merges equal entries.
     */
    fun findAuthorsWithAliases(authorName: String): List<GsAuthor> {
        val result = dao.authors.findAuthorsByName(authorName).toMutableSet()
        val nickname = dao.nicknames.getNicknameByName(authorName)
        if (nickname != null) {
            val authorTable = dao.authors
            val author = authorTable.findAuthorByGuid(nickname.guid!!)
            if (author != null) {
                result.addAll(dao.authors.findAuthorsByName(author.name))
            }
        }
        return result.toList()
    }

    /**
     * With isBookmarked false the song is unlinked from all its authors, hidden and marked
     * unmodified; with true it is only hidden and its links remain. Both clear user edit data and
     * mark its playlist rows removed. removeSong passes song.isSystem here.
     */
    fun deleteSong(songGuid: Guid, isBookmarked: Boolean) {
        try {
            dao.beginTransaction()
            val playlistTable = dao.playlist
            val songTable = dao.songs
            val sedTable = dao.seds
            var hasLinks = true
            if (!isBookmarked) {
                val linkTable = dao.authorToSong
                for (author in linkTable.getAuthorsOfSongGuid(songGuid)) {
                    val deleted = linkTable.deleteLink(songGuid, author.guid!!)
                    // Starts true and becomes false once any deleteLink call returns false; the
                    // remaining links are still attempted.
                    hasLinks = hasLinks && deleted
                }
                songTable.markHiddenAndUnmodified(songGuid)
                sedTable.clearUserData(songGuid)
                playlistTable.markSongRemoved(songGuid)
            } else {
                songTable.markHidden(songGuid)
                sedTable.clearUserData(songGuid)
                playlistTable.markSongRemoved(songGuid)
            }
            // Committed only when every author link was deleted
            if (hasLinks) {
                dao.setTransactionSuccessful()
            }
        } finally {
            dao.endTransaction()
        }
    }

    /**
     * Nickname resolution adds at most one author, and only if that author is not already among
     * the name matches.
     */
    fun findAuthors(name: String): List<GsAuthor> {
        var list = dao.authors.findAuthorsByName(name)
        val nicknameResult = dao.nicknames.getNicknameByName(name)
        if (nicknameResult != null) {
            val authorTable = dao.authors
            val decodedByGuid = authorTable.findAuthorByGuid(nicknameResult.guid!!)
            if (decodedByGuid != null && !list.contains(decodedByGuid)) {
                list = list.toMutableList().apply { add(decodedByGuid) }
            }
        }
        return list
    }

    fun removeSong(song: Song?) {
        song ?: return
        deleteSong(song.guid!!, song.isSystem)
    }

    fun getSongAuthors(songGuid: Guid): List<GsAuthor> {
        return dao.authorToSong.getAuthorsOfSongGuid(songGuid)
    }

    fun removeFromHistory(songGuid: Guid) {
        dao.opensHistory.deleteSongHistory(songGuid)
    }

    fun getAuthorCount(langId: Int): Int {
        return dao.authors.countAuthors(langId)
    }

    fun removeFolderItem(folderId: Int, songGuid: Guid): Boolean {
        return dao.playlist.markRemoved(folderId, songGuid)
    }

    fun getFolders(): List<GsFolder> {
        return try {
            dao.libraryFolders.listWithCounts()
        } catch (e: ErrorCodeException) {
            analytics.logException("getAvaFolds", e)
            listOf()
        }
    }

    /**
     * Resets sync state in the edit data, sync record, user song, folder and playlist tables, and
     * empties ownSongGuids.
     */
    fun clearAll() {
        dao.seds.markAllUnsynced()
        dao.syncRecords.markAllUnsynced()
        dao.songs.markAllUserSongsUnmodified()
        dao.libraryFolders.resetSync()
        dao.playlist.markAllUnsynced()
        dao.ownSongGuids.clearAll()
    }

    /**
     * A song placed in a folder more than once yields that folder id only once.
     */
    fun getFolderIdsOfSong(songGuid: Guid): List<Int> {
        return dao.playlist.getByGuid(songGuid, false).map { it.getFolderId() }.distinct()
    }

    /**
     * Despite its name, returns authors found by searchAuthors on the link table.
     */
    fun searchSongs(partOfText: String, exactMatch: Boolean): List<GsAuthor> {
        return dao.authorToSong.searchAuthors(partOfText, exactMatch)
    }

    fun getComments(songGuid: Guid): List<GsComment> {
        return dao.comments.getBySong(songGuid)
    }

    fun searchSongsFiltered(
        partOfText: String,
        isSystem: Boolean,
        deleted: Boolean,
        ascending: Boolean
    ): List<SongAuthor> {
        return dao.authorToSong.searchSongs(partOfText, isSystem, deleted, ascending)
    }

    /**
     * Returns song-author rows from the full-text search, not author rows.
     */
    fun searchAuthors(searchText: String, systemSongs: Boolean): List<SongAuthor> {
        return dao.authorToSong.searchByFullText(searchText, systemSongs)
    }

    fun getAuthorSongsList(author: GsAuthor): List<SongAuthor> {
        return dao.authorToSong.getAuthorSongSummaries(author)
    }

    /**
     * Sets isRemoved to the given value; an unknown language id is ignored.
     */
    fun setLangEnabled(langId: Int, removed: Boolean) {
        val langTable = dao.langs
        val lang = langTable.getLanguage(langId) ?: return
        lang.isRemoved = removed
        langTable.updateLanguage(lang)
    }

    // A user version of a song replaces the song it was made from, taking over its playlists and favourite mark
    fun insertSong(song: Song, origAuthor: GsAuthor): SongAuthor {
        // A fresh guid is always assigned, so any guid the caller set is replaced before
        // insertion.
        song.setGuid(Guid())
        // refGuid points at the song this edit was made from, as set by getEditableSong; when it
        // resolves, the new song takes that song's place.
        val oldSong = findSongByGuid(song.refGuid)
        if (oldSong != null) {
            val oldSongGuid = oldSong.guid!!
            // A system author, or one not yet stored, is swapped for a user author of the same
            // name, found or created by getOrCreateAuthorByName.
            val baseAuthor = if (origAuthor.isSystem || origAuthor.guid == null) {
                getOrCreateAuthorByName(origAuthor.name, false)
            } else {
                origAuthor
            }
            dao.songs.insert(song)
            val savedLink = SongAuthor(song, baseAuthor)
            dao.authorToSong.insertSaEntry(savedLink)
            if (!song.sed.isDefault) {
                dao.seds.save(song.sed)
            }
            // The favourite mark moves: the old song is unmarked so the mark is not on both songs.
            if (song.sed.isFav) {
                oldSong.sed.isFav = false
                setSongFavorite(oldSong.guid!!, false)
            }
            val playlistTable = dao.playlist
            // Each playlist row of the old song is re-inserted for the new song with sync time 0,
            // then the old song's rows are marked removed.
            for (oldPlInfo in playlistTable.getByGuid(oldSongGuid, false)) {
                oldPlInfo.setGuidSong(song.guid)
                oldPlInfo.setSyncTime(0L)
                playlistTable.insertPlaylist(oldPlInfo)
            }
            playlistTable.markSongRemoved(oldSongGuid)
            return savedLink
        }
        // A row id above 0 means the insert succeeded; otherwise an unsaved link with origAuthor
        // is returned and nothing is linked.
        if (dao.songs.insert(song) > 0L) {
            val author = if (origAuthor.guid == null) {
                getOrCreateAuthorByName(origAuthor.name, false)
            } else {
                origAuthor
            }
            val defaultSaRecord = SongAuthor(song, author)
            dao.authorToSong.insertSaEntry(defaultSaRecord)
            return defaultSaRecord
        }
        return SongAuthor(song, origAuthor)
    }

    fun getAuthorsList(isSystem: Boolean): List<GsAuthor> {
        return dao.authorToSong.getFavoriteAuthors(isSystem)
    }

    fun getAuthorsForLanguage(languageId: Int, addNicknames: Boolean, otherAbusive: Boolean, orderByName: Boolean): List<GsAuthor> {
        return dao.authorToSong.getAuthorsByLanguage(languageId, addNicknames, otherAbusive, orderByName)
    }

    fun getSongsList(orderByName: Boolean): List<SongAuthor> {
        return dao.authorToSong.getFavoriteSongs(orderByName)
    }

    /**
     * Any ErrorCodeException during lookup is logged and reported as false.
     */
    fun hasSong(songGuid: Guid?): Boolean {
        return findSongByGuid(songGuid) != null
    }

    /**
     * Matches by id: existing and deleted gives delete; existing and not deleted gives an update
     * of name, notation, instrument, modified and layouts; new and not deleted gives an insert;
     * new and deleted gives nothing.
     */
    fun saveInstrumentAccord(accord: Accord?) {
        accord ?: return
        val accordTable = dao.accords
        val currentAccord = accordTable.findAccordById(accord.id)
        if (currentAccord != null) {
            if (accord.deleted) {
                accordTable.deleteAccord(accord)
                return
            }
            currentAccord.name = accord.name
            currentAccord.notation = accord.notation
            currentAccord.instrument = accord.instrument
            currentAccord.modified = accord.modified
            currentAccord.layouts = accord.layouts
            accordTable.updateAccord(currentAccord)
            return
        }
        if (!accord.deleted) {
            accordTable.insertAccord(accord)
        }
    }

    /**
     * A null song is ignored, and insert failures are logged as warnings, so a song already in the
     * folder does not stop callers that add many songs.
     */
    fun addSongToPlaylist(song: Song?, folderId: Int, index: Int) {
        if (song == null) return
        try {
            val playlistTable = dao.playlist
            playlistTable.insertRow(folderId, song.guid!!, index, 0L, false)
        } catch (e: Exception) {
            analytics.logWarning("DM", "astp $e")
        }
    }

    fun getAuthorSongs(author: GsAuthor): List<SongAuthor> {
        return dao.authorToSong.getFavoriteSongsByAuthor(author)
    }

    /**
     * A record not flagged removed is deleted; a removed one is stored with the incoming syncTime
     * and its author is hidden.
     */
    fun updateAed(aed: SyncRecord) {
        val authorGuid = aed.guid!!
        if (!aed.removed) {
            dao.syncRecords.delete(authorGuid)
            return
        }
        dao.syncRecords.updateState(authorGuid, true, aed.syncTime)
        dao.authors.setHidden(authorGuid, true)
    }

    /**
     * All marks share one transaction; since setSongFavorite swallows its own errors, a failed
     * song does not stop the rest and the transaction still commits.
     */
    fun addFavorites(favList: List<SongAuthor>) {
        dao.beginTransaction()
        try {
            for (fav in favList) setSongFavorite(fav.requireSongGuid(), true)
            dao.setTransactionSuccessful()
        } finally {
            dao.endTransaction()
        }
    }

    fun getFolder(folderId: Int): GsFolder? {
        return dao.libraryFolders.findById(folderId)
    }

    /**
     * When the author exists locally and the incoming copy is hidden, the incoming object's flag
     * is cleared, it is added to removedAuthors and deleted. Otherwise the local row takes name,
     * abusive flag and language, and is hidden if its guid is in needToRemoveAuthors. Unknown
     * authors are inserted only when insertMissing is set and they are not hidden.
     */
    fun syncAuthors(
        removedAuthors: MutableList<GsAuthor>,
        needToRemoveAuthors: List<Guid>,
        author: GsAuthor?,
        insertMissing: Boolean
    ) {
        author ?: return
        val guid = author.guid!!
        val authorTable = dao.authors
        val atd = authorTable.findAuthorByGuid(guid)
        if (atd != null) {
            if (author.isHidden) {
                author.isHidden = false
                removedAuthors.add(author)
                authorTable.deleteAuthor(author)
                return
            }
            atd.name = author.name
            atd.isAbusive = author.isAbusive
            atd.langId = author.langId
            atd.isHidden = needToRemoveAuthors.contains(guid)
            authorTable.updateAuthor(atd)
            return
        }
        if (insertMissing && !author.isHidden) {
            author.isHidden = needToRemoveAuthors.contains(guid)
            authorTable.insertAuthor(author)
        }
    }

    /**
     * An id already in use is incremented until free, and folderMap records old to new id for
     * appendPlaylists. Example: incoming id 3 with local folders 3 and 4 is stored as 5, with
     * folderMap[3] = 5. The folder object's id is changed in place.
     */
    fun appendFolders(folderMap: MutableMap<Int, Int>, folders: List<GsFolder>) {
        dao.beginTransaction()
        try {
            val foldersTable = dao.libraryFolders
            for (folder in folders) {
                val oldId = folder.id
                while (foldersTable.findById(folder.id) != null) {
                    folder.id = folder.id + 1
                }
                folderMap[oldId] = folder.id
                foldersTable.insert(folder)
            }
            dao.setTransactionSuccessful()
        } catch (e: ErrorCodeException) {
            analytics.logException("CUDFFT::appendFolders", e)
        } finally {
            dao.endTransaction()
        }
    }

    fun getSongAuthor(songGuid: Guid, authorGuid: Guid): SongAuthor? {
        val songAuthor = dao.authorToSong.findSongAuthor(songGuid, authorGuid) ?: return null
        songAuthor.song = findSongByGuid(songAuthor.requireSongGuid())
        songAuthor.setAuthor(getAuthorByGuid(songAuthor.requireAuthorGuid()))
        return songAuthor
    }

    fun saveComment(songGuid: Guid, comment: GsComment) {
        val commentTable = dao.comments
        if (comment.isDeleted) {
            commentTable.delete(songGuid, comment.created)
            return
        }
        comment.songGuid = songGuid
        commentTable.insert(comment)
    }

    /**
     * Items whose folder id is not a key of folderMap are skipped; matching items are moved to the
     * mapped id before insertion, so the map from appendFolders must be passed in.
     */
    fun appendPlaylists(folderMap: Map<Int, Int>, plList: List<Playlist>) {
        dao.beginTransaction()
        try {
            val playlistTable = dao.playlist
            for (item in plList) {
                val folderId = folderMap[item.getFolderId()]
                if (folderId != null) {
                    item.setFolderId(folderId)
                    playlistTable.insertPlaylist(item)
                }
            }
            dao.setTransactionSuccessful()
        } catch (e: ErrorCodeException) {
            analytics.logException("CUDFFT::appendPlaylists", e)
        } finally {
            dao.endTransaction()
        }
    }

    /**
     * Returns hidden system authors for the given language string.
     */
    fun getAuthorsByLang(langs: String): List<GsAuthor> {
        return dao.authors.findHiddenSystemAuthors(langs)
    }

    /**
     * No local link: the incoming one is inserted only if insertOnly is set and it is not deleted.
     * Local link and not deleted: only the rating is copied over. Local link and deleted: the link
     * is removed.
     */
    fun saveCsa(newCsa: SongAuthor, insertOnly: Boolean) {
        val relDao = dao.authorToSong
        val oldCsa = relDao.findSongAuthor(newCsa.requireSongGuid(), newCsa.requireAuthorGuid())
        if (oldCsa == null) {
            if (insertOnly && !newCsa.isDeleted()) {
                relDao.insertSaEntry(newCsa)
            }
            return
        }
        if (!newCsa.isDeleted()) {
            oldCsa.setRating(newCsa.getRating())
            relDao.updateRating(oldCsa)
            return
        }
        relDao.deleteLink(newCsa.requireSongGuid(), newCsa.requireAuthorGuid())
    }

    /**
     * Updates or inserts the song, then adds the song-author link if missing; both branches
     * commit, and an exception ends the transaction without committing.
     */
    fun saveSongAuthor(song: Song, authorGuid: Guid) {
        try {
            val songTable = dao.songs
            dao.beginTransaction()
            val songGuid = song.guid!!
            if (songTable.getByGuid(songGuid) != null) {
                songTable.updateSong(song)
            } else {
                songTable.insert(song)
            }
            val linkTable = dao.authorToSong
            if (linkTable.findSongAuthor(song.guid!!, authorGuid) != null) {
                dao.setTransactionSuccessful()
            } else {
                val newSaLink = SongAuthor()
                newSaLink.setAuthorGuid(authorGuid)
                newSaLink.setSongGuid(song.guid)
                dao.authorToSong.insertSaEntry(newSaLink)
                dao.setTransactionSuccessful()
            }
        } finally {
            dao.endTransaction()
        }
    }

    fun getDbBytes(): ByteArray {
        return dao.readDbBytes()
    }

    /**
     * A removed folder is deleted with its playlist rows; otherwise an insert is tried and, if it
     * returns a row id of 0 or less or throws, the folder is updated instead.
     */
    fun saveFolder(folder: GsFolder) {
        val foldersTable = dao.libraryFolders
        if (folder.isRemoved) {
            dao.playlist.deleteInFolder(folder)
            foldersTable.delete(folder)
            return
        }
        try {
            if (foldersTable.insert(folder) <= 0L) {
                foldersTable.update(folder)
            }
        } catch (e: Exception) {
            foldersTable.update(folder)
        }
    }

    fun getIsDataBaseCreated(): Boolean {
        return dao.isDatabaseCreated()
    }

    fun getLanguage(langId: Int): GsLanguage? {
        return dao.langs.getLanguage(langId)
    }

    /**
     * Languages not yet stored are inserted and their ids added to mRemovedLangIds; stored ones
     * are updated.
     */
    fun updateLanguages(mRemovedLangIds: MutableSet<Int>, newLangs: List<GsLanguage>) {
        val langTable = dao.langs
        for (lang in newLangs) {
            val existing = langTable.getLanguage(lang.id)
            if (existing == null) {
                langTable.insertLanguage(lang)
                mRemovedLangIds.add(lang.id)
                continue
            }
            // The locally stored removal flag is kept
            lang.isRemoved = existing.isRemoved
            langTable.updateLanguage(lang)
        }
    }

    fun closeDb() {
        dao.close()
    }

    @Throws(ErrorCodeException::class)
    fun getLanguageCount(): Int {
        return dao.langs.getLanguageCount()
    }

    /**
     * Hidden songs are deleted with their edit data and playlist rows, outside any transaction.
     * Otherwise the song is saved and, for a non-empty name, linked to the first non-system author
     * with that exact name (nicknames not consulted), creating one if none exists. useTransaction
     * false lets a caller group many calls in its own transaction.
     */
    fun saveSongMetadata(authorName: String, msd: Song, useTransaction: Boolean) {
        val songTable = dao.songs
        val authorTable = dao.authors
        val linkTable = dao.authorToSong
        if (msd.isHidden) {
            val songGuid = msd.guid!!
            songTable.deleteByGuid(songGuid)
            dao.seds.deleteSongExt(songGuid)
            dao.playlist.deleteSong(songGuid)
            return
        }
        if (useTransaction) dao.beginTransaction()
        try {
            songTable.save(msd)
            if (authorName.isNotEmpty()) {
                var author = authorTable.findAuthorsByName(authorName).firstOrNull { !it.isSystem }
                if (author == null) {
                    author = GsAuthor()
                    author.isSystem = false
                    author.name = authorName
                    author.guid = Guid()
                    authorTable.insertAuthor(author)
                }
                val songGuid = msd.guid!!
                val authorGuid = author.guid!!
                if (linkTable.findSongAuthor(songGuid, authorGuid) == null) {
                    linkTable.insertSaLink(songGuid, authorGuid, 0)
                }
            }
            if (useTransaction) dao.setTransactionSuccessful()
        } finally {
            if (useTransaction) dao.endTransaction()
        }
    }

    /**
     * Returns items.size on success and 0 on any exception, even if some songs were already
     * copied; there is no transaction, so earlier copies remain. Items without an author are
     * counted but not copied.
     */
    fun copyToMySongs(items: List<SongAuthor>): Int {
        try {
            for (item in items) {
                val db = dao
                val songGuid = item.requireSongGuid()
                val author = item.getAuthor()
                linkSongToAuthor(db, songGuid, author?.name)
            }
            return items.size
        } catch (e: Exception) {
            analytics.logWarning("DM", "ctms $e")
            return 0
        }
    }

    /**
     * Reads the same stored value that setSyncVersion writes and getSyncVersion returns.
     */
    fun getSyncCounter(): Int {
        return dao.settings.getLastSyncDate()
    }

    /**
     * The news langId field is set to versionCode, which getNews compares with the running app's
     * version. A stored unread item with the same group id gets text and urls replaced; a stored
     * read item is left alone; with none stored, all news is deleted and this item inserted.
     */
    fun saveNews(newsItem: GsNews, versionCode: Int) {
        val newsTable = dao.newsHistory
        val stored = newsTable.findById(newsItem.groupId)
        newsItem.langId = versionCode
        if (stored != null && !stored.isReaded) {
            stored.url2 = newsItem.url2
            stored.text = newsItem.text
            stored.url1 = newsItem.url1
            stored.langId = newsItem.langId
            newsTable.updateNews(stored)
            return
        }
        if (stored == null) {
            newsTable.deleteAll()
            newsTable.insert(newsItem)
        }
    }

    fun getSyncVersion(): Int {
        return dao.settings.getLastSyncDate()
    }

    /**
     * A null item is ignored; a flagged nickname is deleted and any other is inserted.
     */
    fun saveAuthorSettings(nick: GsNamedItem?) {
        val nickname = nick ?: return
        val tagsTable = dao.nicknames
        if (nickname.isFlagged) {
            tagsTable.delete(nickname)
            return
        }
        tagsTable.insertNickname(nickname)
    }

    /**
     * Closes the database before touching its files and ends with flushAnalytics, which validates
     * the database file, logs schema stats and clears openError.
     */
    fun clearAllData() {
        closeDb()
        for (file in SongsDbFinder.findSongsDbFiles(gsContext.syncTask)) {
            file.isSymlink()
        }
        val dbFile = gsContext.syncTask.resolveChild("songs.db")
        if (dbFile.exists()) {
            dbFile.isSymlink()
        }
        flushAnalytics()
    }

    /**
     * Passes the stored last-synced songs count, written by setSyncCounter, as the version bound,
     * with language ids parsed from strings.
     */
    fun getLatestUpdates(langs: List<String>): List<SongAuthor> {
        val version = dao.settings.getLastSyncSongsCount()
        return dao.authorToSong.getRecentSongsByLanguages(version, langs.map { it.toInt() })
    }

    fun setSongTimestamp(guid: Guid, timestamp: Long) {
        dao.ownSongGuids.setTimestamp(guid, timestamp)
    }

    /**
     * Empties ten tables and vacuums; folders, own song guids, news, open history, sync records
     * and chords are not touched here.
     */
    fun clearAllTables() {
        dao.seds.deleteAll()
        dao.playlist.deleteAll()
        dao.authorToSong.deleteAll()
        dao.songs.deleteAll()
        dao.authors.deleteAll()
        dao.urls.deleteAll()
        dao.comments.deleteAll()
        dao.nicknames.deleteAll()
        dao.settings.clearSettings()
        dao.langs.deleteAll()
        dao.vacuum()
    }

    fun getAuthors(): List<GsAuthor> {
        return dao.authors.findVisibleUserAuthors()
    }

    /**
     * A removed item is deleted outright rather than marked; any other item is inserted.
     */
    fun savePlaylistItem(pdata: Playlist) {
        val playlistTable = dao.playlist
        if (pdata.isRemoved()) {
            playlistTable.delete(pdata.getFolderId(), pdata.requireSongGuid())
            return
        }
        playlistTable.insertPlaylist(pdata)
    }

    /**
     * Removes user content only: system songs and system authors survive, while all playlists,
     * folders, edit data, own song guids, news and open history are cleared.
     */
    fun clearSongs() {
        dao.playlist.deleteAll()
        dao.libraryFolders.deleteAll()
        dao.seds.deleteAll()
        dao.authors.deleteUserAuthors()
        dao.songs.deleteNonSystem()
        dao.ownSongGuids.clearAll()
        dao.newsHistory.deleteAll()
        dao.opensHistory.clearHistory()
    }

    fun getAuthorTags(author: GsAuthor): List<GsNamedItem> {
        return dao.nicknames.getNicknamesByGuid(author.guid!!)
    }

    /**
     * A hidden author is deleted; in every case its sync record is then set with false and time 0.
     */
    fun removeParsedAuthor(parsedAuthor: GsAuthor) {
        if (parsedAuthor.isHidden) {
            dao.authors.deleteAuthor(parsedAuthor)
        }
        val syncTable = dao.syncRecords
        syncTable.updateState(parsedAuthor.guid!!, false, 0L)
    }

    fun deleteAuthor(author: GsAuthor) {
        dao.authors.deleteAuthor(author)
    }

    /**
     * Default edit data is deleted instead of stored, which matches findSongByGuid attaching only
     * non-default edit data.
     */
    fun updateEditData(sed: SongEditData) {
        val sedGuid = sed.guid!!
        if (sed.isDefault) {
            dao.seds.deleteSongExt(sedGuid)
            return
        }
        dao.seds.save(sed)
    }

    /**
     * Since && binds tighter than ||, an author is skipped when hidden, or system without
     * includeSystem, or user without includeUser; every other match has its songs removed through
     * removeAuthorSongs, whose result is ignored.
     */
    fun updateAuthorFlags(authorName: String, includeSystem: Boolean, includeUser: Boolean) {
        for (author in findAuthors(authorName)) {
            if (author.isHidden || author.isSystem && !includeSystem || !author.isSystem && !includeUser) {
                continue
            }
            removeAuthorSongs(author)
        }
    }

    /**
     * System path: the first visible system author of that name, or a new system author. User
     * path: the first visible user author; else a new user author copied from a visible system
     * author of that name with a new guid; else a blank one with the name and langId 0.
     */
    fun getOrCreateAuthorByName(authorName: String, isSystem: Boolean): GsAuthor {
        if (isSystem) {
            val author = findAuthor(authorName, isSystem)
            if (author == null) {
                val newAuthor = GsAuthor()
                newAuthor.guid = Guid()
                newAuthor.name = authorName
                newAuthor.isSystem = isSystem
                dao.authors.insertAuthor(newAuthor)
                return newAuthor
            }
            return author
        }

        val author = findAuthor(authorName, false)
        if (author == null) {
            val systemAuthor = findAuthor(authorName, true)
            val newAuthor = if (systemAuthor == null) {
                GsAuthor().apply {
                    name = authorName
                    langId = 0
                }
            } else {
                GsAuthor(systemAuthor)
            }
            newAuthor.guid = Guid()
            newAuthor.isSystem = false
            dao.authors.insertAuthor(newAuthor)
            return newAuthor
        }
        return author
    }

    // Applies a song from the server; a removed song that is still in use locally is kept as a user copy
    fun syncSong(mRemovedAuthors: List<GsAuthor>, song: Song?, resetModified: Boolean) {
        if (song == null) return
        val songGuid = song.guid!!
        val songTable = dao.songs
        val sedTable = dao.seds
        val playlistTable = dao.playlist
        val current = songTable.getByGuid(songGuid)
        // A locally known song that is still visible only has its content fields refreshed;
        // modifiedTime is reset to 0 only when resetModified is set.
        if (current != null) {
            if (!song.isHidden) {
                current.name = song.name
                current.notation = song.notation
                current.text = song.text
                current.delay = song.delay
                current.comments = song.comments
                current.duration = song.duration
                if (resetModified) {
                    current.modifiedTime = 0L
                }
                songTable.updateSong(current)
                return
            }
            // A hidden incoming song is removed locally, but a user copy with a new guid is kept
            // if its edit data is non-default and marked favourite, or if it appears in any
            // playlist.
            val sed = sedTable.findByGuid(songGuid)
            var copy: Song?
            if (sed != null && !sed.isDefault && sed.isFav) {
                copy = Song(song)
                copy.setGuid(Guid())
                copy.isSystem = false
                copy.modifiedTime = 0L
                // The edit data holds no song text, so the copy keeps the song's own text.
                copy.sed.mergeFrom(sed)
            } else {
                copy = null
            }
            // Each playlist row is duplicated onto the copy, creating the copy on first need; the
            // original rows are marked removed further down.
            for (item in playlistTable.getByGuid(songGuid, false)) {
                val newItem = Playlist(item)
                if (copy == null) {
                    copy = Song(song)
                    copy.setGuid(Guid())
                    copy.isSystem = false
                    copy.modifiedTime = 0L
                }
                newItem.setGuidSong(copy.guid)
                newItem.setSong(copy)
                playlistTable.insertPlaylist(newItem)
            }
            if (copy != null) {
                songTable.insert(copy)
                // Edit data is saved for the copy only when it carries the favourite mark.
                if (copy.sed.isFav) {
                    sedTable.save(copy.sed)
                }
                val linkTable = dao.authorToSong
                val authorTable = dao.authors
                // Authors already removed in this sync are added if they still link to the song,
                // so the copy can still find an author.
                val songAuthors = linkTable.getAuthorsOfSong(song).toMutableList()
                for (removedAuthor in mRemovedAuthors) {
                    for (authorSong in linkTable.getSongsOfAuthor(removedAuthor, true)) {
                        if (authorSong.guid == song.guid) {
                            songAuthors.add(removedAuthor)
                        }
                    }
                }
                var systemAuthor: GsAuthor? = null
                var userAuthor: GsAuthor? = null
                // The last visible user author in the list wins; failing that, a user copy of the
                // last visible system author is inserted with a new guid.
                for (author in songAuthors) {
                    if (author.isHidden) continue
                    if (!author.isSystem) {
                        userAuthor = author
                        continue
                    }
                    systemAuthor = author
                }
                if (userAuthor == null && systemAuthor != null) {
                    userAuthor = GsAuthor(systemAuthor)
                    userAuthor.isSystem = false
                    userAuthor.guid = Guid()
                    authorTable.insertAuthor(userAuthor)
                }
                if (userAuthor != null) {
                    val copyGuid = copy.guid!!
                    val authorGuid = userAuthor.guid!!
                    linkTable.insertSaLink(copyGuid, authorGuid, 0)
                }
            }
            // The source song is always cleared and deleted after any copy is made, whether or not
            // a copy was needed.
            sedTable.clearUserData(songGuid)
            playlistTable.markSongRemoved(songGuid)
            songTable.deleteByGuid(songGuid)
            return
        }
        // A song not known locally is inserted only when resetModified is set and it is visible.
        if (resetModified && !song.isHidden) {
            songTable.insert(song)
        }
    }

    /**
     * Collects the authors of every own song, dropping hidden ones; an author linked to several
     * own songs appears once per song.
     */
    fun getOwnSongAuthors(): List<GsAuthor> {
        return dao.ownSongGuids.getAll().asSequence()
            .flatMap { getSongAuthors(it).asSequence() }
            .filter { !it.isHidden }
            .toList()
    }

    /**
     * A deleted url is removed by id; otherwise it is bound to songGuid and inserted.
     */
    fun saveUrl(songGuid: Guid, urlData: SongUrl) {
        val urlTable = dao.urls
        if (urlData.isDeleted) {
            urlTable.deleteById(urlData.id)
            return
        }
        urlData.songGuid = songGuid
        urlTable.insert(urlData)
    }

    /**
     * A virtual folder is deleted outright; any other is kept with its playlist rows marked
     * removed, isRemoved set and syncTime 0, unlike saveFolder, which deletes removed folders and
     * their rows.
     */
    fun deleteFolder(folder: GsFolder) {
        val playlistTable = dao.playlist
        val foldersTable = dao.libraryFolders
        if (folder.isVirtual) {
            foldersTable.delete(folder)
            return
        }
        playlistTable.markFolderRemoved(folder.id)
        folder.isRemoved = true
        folder.syncTime = 0L
        foldersTable.update(folder)
    }

    fun saveUrls(songGuid: Guid, urls: List<SongUrl>) {
        for (url in urls) {
            saveUrl(songGuid, url)
        }
    }

    /**
     * Links are read before the transaction; each is purged by song guid, so all links of that
     * song are deleted. An exception ends the transaction without committing.
     */
    fun purgeSongLinks() {
        try {
            val linkTable = dao.authorToSong
            val links = linkTable.getLinksToPurge()
            dao.beginTransaction()
            for (link in links) {
                linkTable.deleteBySong(link.requireSongGuid())
            }
            dao.setTransactionSuccessful()
        } finally {
            dao.endTransaction()
        }
    }

    fun updateAuthor(author: GsAuthor) {
        dao.authors.updateAuthor(author)
    }

    /**
     * Deletes a single song row, clears its edit data and marks its playlist rows removed in one
     * transaction, unlike deleteSong, which hides the song.
     */
    fun deleteSongs(songGuid: Guid) {
        try {
            dao.beginTransaction()
            val playlistTable = dao.playlist
            val songTable = dao.songs
            val sedTable = dao.seds
            songTable.deleteByGuid(songGuid)
            sedTable.clearUserData(songGuid)
            playlistTable.markSongRemoved(songGuid)
            dao.setTransactionSuccessful()
        } finally {
            dao.endTransaction()
        }
    }

    fun getRemoteSongs(isSystem: Boolean): List<SongAuthor> {
        return dao.authorToSong.getOwnSongs(isSystem)
    }

    fun updateFolder(folder: GsFolder) {
        dao.libraryFolders.update(folder)
    }

    // Returns the latest unread news; news stored for another app version is deleted
    fun getNews(): GsNews? {
        val news = dao.newsHistory
        val lastNews = news.getLatestNews()
        if (lastNews != null && lastNews.langId != gsContext.versionCode) {
            news.delete(lastNews.groupId)
        } else if (lastNews != null && !lastNews.isReaded) {
            return lastNews
        }
        return null
    }

    fun getOwnSongGuids(): List<Guid> {
        return dao.ownSongGuids.getAll()
    }

    @Throws(ErrorCodeException::class)
    fun setSyncCounter(value: Int) {
        dao.settings.setLastSyncSongsCount(value)
    }

    /**
     * Drops the full-text index and marks it stale; createSearchIndex rebuilds it and clears the
     * flag.
     */
    fun resetDatabase() {
        dao.authorToSong.dropSearchIndex()
        appPreferences.isFtsTableStale = true
    }

    fun getLanguageIds(): Set<Int> {
        return dao.langs.getIds()
    }

    @Throws(ErrorCodeException::class)
    fun setSyncVersion(value: Int) {
        dao.settings.setLastSyncDate(value)
    }

    /**
     * Creates a new folder with the new name and copies the items into it at positions 1, 2, 3 and
     * so on; the old folder is not changed here. A failed folder insert throws from the !! below.
     */
    fun renameFolder(folderId: Int, newFolderName: String) {
        var index = 0
        val newFolder = insertFolder(newFolderName, false)!!
        for (item in getPlaylistItems(folderId)) {
            index++
            addSongToPlaylist(item.getSong(), newFolder.id, index)
        }
    }

    // Loads folder items with their authors; a missing author is replaced by the deleted-author placeholder
    fun getFolderItems(folderId: Int): List<Playlist> {
        val foundSongs = getPlaylistItems(folderId)
        val authorTable = dao.authors
        val linkTable = dao.authorToSong
        for (item in foundSongs) {
            // The author guid must be non-null; a missing author is replaced by the placeholder,
            // and the link is moved to it before the rating lookup below so the lookup uses the
            // new guid.
            var author = authorTable.findAuthorByGuid(item.getGuidAuthor()!!)
            if (author == null) {
                author = authorTable.getDeletedAuthor()
                linkTable.deleteLink(item.requireSongGuid(), item.requireAuthorGuid())
                item.setGuidAuthor(author.guid)
                linkTable.insertSaEntry(SongAuthor(item.requireSongGuid(), author.guid))
            }
            item.setAuthor(author)
            val link = linkTable.findSongAuthor(item.requireSongGuid(), item.requireAuthorGuid())
            if (link != null) {
                // Copies the rating from the song-author link onto the item; items without a link
                // keep their own.
                item.setRating(link.getRating())
            }
        }
        return foundSongs
    }

    /**
     * Writes the passed author row, then marks each of its songs unmodified; no songs or links are
     * removed.
     */
    fun deleteAuthorFran(author: GsAuthor) {
        val authorTable = dao.authors
        val songTable = dao.songs
        val linkTable = dao.authorToSong
        authorTable.updateAuthor(author)
        for (song in linkTable.getSongsOfAuthor(author, true)) {
            songTable.markUnmodified(song.guid!!)
        }
    }

    /**
     * Why songs.db failed its checks; such a database stays closed, and only clearing uses it. A
     * later check that passes (Clear recreates the database) drops it.
     */
    var openError: ErrorCodeException? = null

    /**
     * If validateDbFile throws, the two later steps do not run and openError keeps its value.
     */
    fun flushAnalytics() {
        dao.validateDbFile()
        logAnalyticsEntries()
        openError = null
    }

    fun getSed(guid: Guid): SongEditData? {
        return dao.seds.findByGuid(guid)
    }

    /**
     * Same effect as resetSongTime: modifiedTime is cleared before the row is written.
     */
    fun updateSong(song: Song) {
        song.modifiedTime = 0L
        dao.songs.updateSong(song)
    }

    /**
     * Single-result form of findAccords, with the same guitalele shift by 7 and back by -7.
     */
    fun findAccord(instrument: InstrumentType, canonicalAccordName: String): Accord? {
        return if (instrument == InstrumentType.EGuitalele) {
            val parser = Chord(AccordTransposer(SongLanguage.EGerman), canonicalAccordName, 7)
            val accordName = parser.format(true, true)
            val srcAccord = dao.accords.findAccordByName(InstrumentType.EAcousticGuitar, accordName)
            srcAccord?.copy(
                name = Chord(parser.transposer, srcAccord.name, -7).format(true, true)
            )
        } else {
            dao.accords.findAccordByName(instrument, canonicalAccordName)
        }
    }

    /**
     * Edit data replaces the song's own only when it exists and is not default. Only
     * ErrorCodeException is logged and turned into null; other exceptions reach the caller.
     */
    fun findSongByGuid(guid: Guid?): Song? {
        if (guid == null) return null
        return try {
            val songTable = dao.songs
            val sed = dao.seds.findByGuid(guid)
            val song = songTable.getByGuid(guid)
            if (sed != null && !sed.isDefault && song != null) {
                song.sed = sed
            }
            song
        } catch (e: ErrorCodeException) {
            analytics.logException("CDM::getSongByGuid", e)
            null
        }
    }

    fun updateNews(newsItem: GsNews) {
        dao.newsHistory.updateNews(newsItem)
    }

    companion object {
        /** Also the format version that TextExporter writes. */
        const val DEFAULT_BATCH_SIZE = 1
    }

    /**
     * Each constant selects one source in getSyncTime.
     */
    enum class DataKind {
        SystemSongs,
        Accords,
        Seds,
        Aeds,
        Msds,
        Folders,
        Playlists,
        OwnSongs,
    }
}
