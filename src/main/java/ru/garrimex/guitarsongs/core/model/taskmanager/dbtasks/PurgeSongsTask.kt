package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.DaoTask
import ru.garrimex.platform.AppLogger

/**
 * Task to remove songs of removed languages and songs without valid owners.
 */
class PurgeSongsTask(scope: Scope, dao: SongRepository): DaoTask(scope, dao) {
  /**
   * Two passes: first delete every song of authors in removed languages, then delete own songs
   * whose first owner is missing, hidden or in a removed language.
   */
  override fun call(): IntentBundle? {
    publishProgress(utils.purgeMessage)

    // Find IDs of languages which are marked as removed
    val removedLangIds = dao.getLanguages(true)
      .filter { it.isRemoved }
      .map { it.id }

    // Check the removed languages together with languages 42 and 44, keep those marked as removed
    val languages = (removedLangIds.toSet() + setOf(42, 44))
      .mapNotNull { dao.getLanguage(it) }
      .filter { it.isRemoved }
      .map { it.id }

    // With no removed language the owner pass is skipped too, so no song is touched and the same
    // result code comes back.
    if (languages.isEmpty()) {
      // No removed languages found
      return buildResult(65535)
    }
    val log = AppLogger()
    // Process each removed language
    for (langId in languages) {
      // Get authors for this language
      val authors = dao.getAuthorsForLanguage(langId, false, true, false)
      for (author in authors) {
        // Get all songs for this author
        val songs = dao.getAuthorSongsList(author)
        for (song in songs) {
          // Delete song folders and the song itself
          dao.removeFromHistory(song.requireSongGuid())
          dao.deleteSongs(song.requireSongGuid())
        }
        if (songs.isNotEmpty()) {
          log.logDebug("  remove ${songs.size} songs")
        }
      }
    }

    // Find and remove songs that have no valid owners
    for (songGuid in dao.getOwnSongs()) {
      // Only the first owner decides the hidden and language checks; other owners of the song are
      // not looked at.
      val owners = dao.getSongAuthors(songGuid)
      if (owners.isEmpty()) {
        // Song has no owners - delete it
        val songName = dao.findSongByGuid(songGuid)
        // findSongByGuid may return null, and the template then logs "null" instead of failing.
        log.logError("   Delete ${songName?.name}")
        dao.deleteSongs(songGuid)
      } else if (owners.first().isHidden) {
        // Owner is hidden - delete the song
        val songName = dao.findSongByGuid(songGuid)
        log.logError("   Delete ${songName?.name}")
        dao.deleteSongs(songGuid)
      } else if (languages.contains(owners.first().langId)) {
        // Owner's language is removed - delete the song
        val songName = dao.findSongByGuid(songGuid)
        log.logError("   Delete ${songName?.name}")
        dao.deleteSongs(songGuid)
      }
    }

    // Clean up orphaned links
    dao.purgeSongLinks()

    // The early exit and the full pass return the same code.
    return buildResult(65535)
  }
}
