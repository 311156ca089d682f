/*
 * Lists file entries for one artist folder, or for the whole media library when the path resolves
 * to no artist, and exposes them through the song-text interactor interface. The folder is looked
 * up once from the path while the object is built. That folder then decides both the storage entry
 * and which listing loadItems produces. Loading runs on a repository round-robin worker inside a
 * Single, and the entries are sorted with NameOrderComparator. The write operations are not
 * offered here.
 */
package ru.garrimex.guitarsongs.screens.songtext.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.filemanager.FileManagerBase
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenSongTextInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.AudioLinkLoader
import ru.garrimex.io.ArtistFile
import ru.garrimex.io.ArtistRecord
import ru.garrimex.io.FileEntry
import ru.garrimex.io.MediaLibraryFile
import ru.garrimex.io.MediaRecord
import ru.garrimex.io.MediaRecordFile
import ru.garrimex.io.utils.getArtistByUrl
import ru.garrimex.platform.toContext

class FileBrowserInteractor(
        scope: Scope,
        path: String
) : FileManagerBase(scope), ScreenSongTextInteractor {

    override fun getFileStorage(): FileEntry {
        return currentFile
    }

    /**
     * The value is kept in selectedFolder and returned later by getSource.
     */
    override fun setTitleText(value: String) {
        selectedFolder = value
    }

    /**
     * Saving is not offered in this browser, so this throws IllegalAccessException instead of
     * returning a Completable.
     */
    override fun saveText(name: String): Completable {
        throw IllegalAccessException("Not supported")
    }

    override fun getLyrics(): String? {
        return selectedName
    }

    private var selectedFolder = ""

    override fun getSource(): String {
        return selectedFolder
    }

    private val title = fileUtils.mediaLibrarySource()

    override fun getTitle(): String {
        return title
    }

    private val folder = settings.getArtistByUrl(path)

    /**
     * When the path matches no artist, the storage entry is the whole media library instead of an
     * artist folder.
     */
    private val currentFile: FileEntry = folder?.toFileEntry() ?: MediaLibraryFile(settings)

    private val fileLister = AudioLinkLoader(analytics)
    private var selectedName: String? = null

    override fun saveSections(list: List<FileEntry>): Completable {
        throw IllegalAccessException("Not supported")
    }

    private fun ArtistRecord.toFileEntry(): FileEntry {
        return ArtistFile(settings, this)
    }

    private fun MediaRecord.toDocEntry(): FileEntry {
        return MediaRecordFile(settings.toContext(), this)
    }

    /**
     * The Single is built once, when the object is built, with a Unit argument, so every call to
     * loadText returns this same instance.
     */
    private val items = ConcurrencyFactory.createSingle(repository.roundRobinThread(), Unit) { _, _ ->
        loadItems()
    }

    /**
     * With an artist, this lists its media records as MediaRecordFile entries. Without one, it
     * lists the library's records as ArtistFile entries. Either list is sorted by
     * NameOrderComparator.
     */
    private fun loadItems(): List<FileEntry> {
        return folder?.let {
            fileLister.getArtistFiles(settings, it).map { file ->
                file.toDocEntry()
            }.sortedWith(NameOrderComparator())
        } ?: fileLister.getAudioFiles(settings).map { item ->
            item.toFileEntry()
        }.sortedWith(NameOrderComparator())
    }

    override fun loadText(): Single<List<FileEntry>> {
        return items
    }
}
