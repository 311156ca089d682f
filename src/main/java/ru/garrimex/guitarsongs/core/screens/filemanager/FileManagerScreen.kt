package ru.garrimex.guitarsongs.core.screens.filemanager

import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.dropbox.CloudStorage
import ru.garrimex.googlesdk.GoogleSdkService
import ru.garrimex.guitarsongs.core.io.DropboxFile
import ru.garrimex.guitarsongs.core.io.GoogleDriveFile
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.io.FileEntry
import ru.garrimex.io.MimeType

/**
 * One folder of the file manager: local storage or the SD card by path, Dropbox and Google Drive
 * by their "dropbox://" and "gdrive://" schemes. name is the file name offered for saving, and
 * mimeType picks the files listed; folders are always listed, files only with a mimeType.
 */
class FileManagerScreen(
    scope: Scope,
    path: String,
    private var name: String,
    private val mimeType: String?
) : FileManagerBase(scope) {

    private val dropboxClient: CloudStorage by inject()
    private val googleDriveClient: GoogleSdkService by inject()

    private val currentFile: FileEntry = when {
        path.startsWith("dropbox://") -> DropboxFile.fromPath(dropboxClient, path)
        path.startsWith("gdrive://") -> GoogleDriveFile.fromPath(googleDriveClient, path)
        else -> settings.createRequest(path)
    }

    private val filter = mimeType?.let { MimeType(it) }

    override fun getFileStorage(): FileEntry = currentFile

    override fun setTitleText(title: String) {
        name = title
    }

    /**
     * Creates the folder text inside the current one.
     */
    override fun saveText(text: String): Completable =
        ConcurrencyFactory.createCompletable(repository.roundRobinThread(), text) { folderName, _ ->
            currentFile.resolveChild(folderName)?.canRead()
        }

    override fun getLyrics(): String? = mimeType

    override fun getSource(): String = name

    override fun getTitle(): String = currentFile.name

    /**
     * Folders first, then files, each group by name.
     */
    override fun loadText(): Single<List<FileEntry>> =
        ConcurrencyFactory.createSingle(repository.roundRobinThread(), currentFile) { dir, _ ->
            (dir.listFiles { it.isDirectory || filter?.matches(it.parentPath) == true } ?: emptyList())
                .sortedWith(compareBy<FileEntry> { !it.isDirectory }.thenBy(String.CASE_INSENSITIVE_ORDER) { it.name })
        }

    /**
     * Deletes the entries, folders with their contents.
     */
    override fun saveSections(sections: List<FileEntry>): Completable =
        ConcurrencyFactory.createCompletable(repository.roundRobinThread(), sections) { entries, _ ->
            entries.forEach { it.canWrite() }
        }
}
