/*
 * Builds the data needed to share a song list key: the export formats on offer, a title used as
 * the shared file's base name, the shared file's URI, and a text and link pair for a single song.
 * Repository lookups run in ConcurrencyFactory.createSingle on repository.roundRobinThread(),
 * which hands each lambda a SongRepository. updateSong chains the steps. It stores the chosen
 * type, resolves the title through deleteSong, then shareFile stores the file name with its
 * extension and has the navigator create the song at the settings path before the result is mapped
 * to a content URI.
 */
package ru.garrimex.guitarsongs.core.screens.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.flatMapSingle
import ru.garrimex.concurrency.mapSingle
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.sourceName
import ru.garrimex.guitarsongs.core.entities.SongSourceType
import ru.garrimex.guitarsongs.core.fragmentFile
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.ExportInteractor
import ru.garrimex.io.DecodedUri

class ShareInteractor(scope: Scope) : BaseInteractor(scope), ExportInteractor {

    override fun exportSongs(shareItems: SongListKey, method: ExportInteractor.ExportMode): Single<List<SongSourceType>> {
        // Unit is passed as the argument because getShareTargets takes its inputs from the
        // enclosing call rather than from the lambda's first parameter.
        return ConcurrencyFactory.createSingle(repository.roundRobinThread(), Unit) { _, dao ->
            getShareTargets(method, shareItems, dao)
        }
    }

    override fun shareSong(items: SongListKey, path: String, type: SongSourceType): Single<String> {
        return navigator.createSong(items, path, type)
    }

    override fun deleteSong(shareItems: SongListKey): Single<String> {
        // Runs getShareTitle on the repository thread; the lambda receives shareItems back as
        // items.
        return ConcurrencyFactory.createSingle(repository.roundRobinThread(), shareItems) { items, dao ->
            getShareTitle(dao, items)
        }
    }

    override fun updateSong(items: SongListKey, type: SongSourceType): Single<DecodedUri> {
        // This assignment runs when updateSong is called, before the returned Single does
        // anything, so the preference changes even if later steps fail.
        preferences.shareType = type
        return deleteSong(items).flatMapSingle { filename ->
            shareFile(items, type, filename)
        }
    }

    override fun loadSong(items: SongListKey): Single<Pair<String, String>> {
        return ConcurrencyFactory.createSingle(repository.roundRobinThread(), items) { arg, dao ->
            buildShareText(arg, dao)
        }
    }

    private fun getShareTitle(dao: SongRepository, items: SongListKey): String {
        // Keys with more than one entry get a generic title, and single-entry keys get the song,
        // author or folder name. Favourites and multi-playlist titles come from fileUtils, and
        // Empty gives an empty string.
        return when (items) {
            is SongListKey.MainList -> {
                if (items.guids.size > 1) {
                    "songs"
                } else {
                    // Precondition: guids must be non-empty for first(), and the song must exist,
                    // or the !! throws inside the Single.
                    dao.findSongByGuid(items.guids.first().songGuid)!!.name
                }
            }
            is SongListKey.TypedList -> {
                if (items.guids.size > 1) {
                    "songs"
                } else {
                    dao.getAuthorByGuid(items.guids.first())!!.name
                }
            }
            is SongListKey.Playlist -> {
                val ids = items.ids
                if (ids.size > 1) {
                    fileUtils.getPlaylistsTitle()
                } else {
                    // Needs at least one id, and the folder must exist, or the !! throws.
                    dao.getFolder(ids[0])!!.name
                }
            }
            is SongListKey.Favourites -> fileUtils.getFavoritesTitle()
            is SongListKey.MySongs -> "songs"
            is SongListKey.Empty -> ""
        }
    }

    private fun getShareTargets(
        method: ExportInteractor.ExportMode,
        items: SongListKey,
        dao: SongRepository
    ): List<SongSourceType> {
        // A link can only be sent for a single bookmarked song
        val linkSupported = method == ExportInteractor.ExportMode.Send
            && items is SongListKey.MainList
            && items.guids.size == 1
            && (dao.findSongByGuid(items.guids.first().songGuid)?.isSystem == true)
        // Pdf and GuitarSongs are always offered, in that order. Link is appended third only when
        // linkSupported is true.
        return buildList {
            add(SongSourceType.Pdf)
            add(SongSourceType.GuitarSongs)
            if (linkSupported) add(SongSourceType.Link)
        }
    }

    private fun shareFile(
        items: SongListKey,
        type: SongSourceType,
        filename: String
    ): Single<DecodedUri> {
        val ext = items.sourceName(type)
        // Example: if sourceName yields pdf for the title songs, the stored name is songs.pdf; an
        // empty extension leaves the title as it is.
        preferences.shareFilename = if (ext.isNotEmpty()) "$filename.$ext" else filename
        // The navigator writes to the path from settings.fragmentFile(), not to a name built from
        // the title. The title reaches only preferences.shareFilename.
        val shareFile = settings.fragmentFile().path
        return navigator.createSong(items, shareFile, type).mapSingle { fileName ->
            buildFileUri(fileName)
        }
    }

    private fun buildFileUri(fileName: String): DecodedUri {
        // The authority is the package name plus .provider, and the last path segment is the
        // string of a newly created Guid.
        val auth = settings.packageName + ".provider"
        val uuid = Guid().toString()
        return DecodedUri("content://$auth/fragments/$uuid")
    }

    private fun buildShareText(items: SongListKey, dao: SongRepository): Pair<String, String> {
        // Handles only MainList keys. Any other key makes the cast throw, and first() needs a
        // non-empty guids list.
        val guid = (items as SongListKey.MainList).guids.first()
        val link = "https://share.example/song/guid/${guid.songGuid}"
        val song = dao.findSongByGuid(guid.songGuid)!!
        val author = dao.getAuthorByGuid(guid.authorGuid)!!
        // Example: author name A and song name B give the text A - B, paired with the link built
        // from the song guid.
        val text = "${author.name} - ${song.name}"
        return text to link
    }

    companion object
}
