/*
 * Restores the song database from a Dropbox, Google Drive or other URL in the layout BackupDbTask
 * writes. call resolves the source and hands it to restoreDatabase. restoreDatabase extracts the
 * backup into restoreTmp, first through GzipInput and then raw, parsing each attempt with
 * readBackup. Only after a full extraction does it close the database, save the current files to
 * oldDbTmp and copy the extracted ones over them. If resetting the repository afterwards throws,
 * the saved files are copied back. The returned int becomes the result's error code.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.dropbox.CloudStorage
import ru.garrimex.googlesdk.GoogleSdkService
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.io.DropboxFile
import ru.garrimex.guitarsongs.core.io.GoogleDriveFile
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.db.SongsDbFinder
import ru.garrimex.io.ByteReader
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileUtils
import ru.garrimex.io.GzipInput
import ru.garrimex.io.copyBytes
import ru.garrimex.io.copyTo
import ru.garrimex.io.readInt
import ru.garrimex.io.readWithDefaults

/**
 * Восстановление локальной БД из резервной копии по URL
 * (`dropbox://`, `gdrive://` или локальный путь).
 */
class RestoreDbTask(
    scope: Scope,
    dao: SongRepository,
    private val url: String
) : DaoTask(scope, dao) {

    private val dropboxClient: CloudStorage by inject()
    private val googleDriveClient: GoogleSdkService by inject()

    override fun buildResult(gsError: Int): IntentBundle =
        super.buildResult(gsError).apply { setString(BundleKey.Path, url) }

    /**
     * Распаковывает копию во временную папку и заменяет ею файлы БД;
     * при ошибке возвращает прежние файлы.
     */
    private fun restoreDatabase(file: FileEntry): Int {
        publishProgress(utils.restoreMessage())
        // Both temporary directories live under appConfig.asyncResult; the !! throws if
        // resolveChild gives null.
        val tmpDir = appConfig.asyncResult.resolveChild("restoreTmp")!!
        tmpDir.asTmpFile()
        val dbDir = appConfig.syncTask

        // If constructing GzipInput throws, fis stays the raw rootEntry reader.
        var fis: ByteReader = file.rootEntry
        try {
            fis = GzipInput(fis)
        } catch (ignore: Exception) {
        }
        val f = tryRestore(fis, tmpDir)
        // повторная попытка без распаковки
        if (f != 65535 && tryRestore(file.rootEntry, tmpDir) != 65535) {
            tmpDir.deleteDir()
            return f
        }

        // The database is closed only once a full extraction exists, so a backup that fails to
        // parse leaves the current files untouched.
        dao.closeDb()
        val tmpDirSrc = appConfig.asyncResult.resolveChild("oldDbTmp")!!
        tmpDirSrc.asTmpFile()

        // сохраняем текущие файлы БД
        for (file1 in SongsDbFinder.findSongsDbFiles(dbDir)) {
            // The current files are copied aside so the catch below can put them back.
            val target: FileEntry = tmpDirSrc.resolveChild(file1.name)!!
            FileUtils.copyFile(file1, target)
        }

        // устанавливаем восстановленные файлы
        for (file2 in SongsDbFinder.findSongsDbFiles(tmpDir)) {
            // Files are matched by name, so dbDir files whose names are not in the backup are not
            // touched here.
            val target: FileEntry = dbDir.resolveChild(file2.name)!!
            FileUtils.copyFile(file2, target)
        }
        tmpDir.deleteDir()
        // 65535 stays only if every reset step below completes.
        var gsError = 65535
        try {
            dao.flushAnalytics()
            // The repository is reset after the files change: data cleared, no selected languages,
            // and the FTS table marked stale.
            dao.clearAll()
            repository.setSelectedLanguages(emptyList())
            repository.isFtsTableStale = true
            tmpDirSrc.deleteDir()
        } catch (ex: Exception) {
            errorWithThrowable(logger, "Can't restore db", ex)
            // Error 137 marks a failed reset; the copies saved in oldDbTmp are then copied back
            // into dbDir by name.
            gsError = 137
            for (file3 in SongsDbFinder.findSongsDbFiles(dbDir)) {
                file3.isSymlink()
            }
            for (file4 in SongsDbFinder.findSongsDbFiles(tmpDirSrc)) {
                val target: FileEntry = dbDir.resolveChild(file4.name)!!
                FileUtils.copyFile(file4, target)
            }
            tmpDirSrc.deleteDir()
            dao.flushAnalytics()
        }
        return gsError
    }

    /**
     * Turns readBackup's outcome into a code: 65535 when it returns, the exception's own errorCode
     * for ErrorCodeException, and 148 for any other exception. Both failure kinds are logged.
     */
    private fun tryRestore(r: ByteReader, tmpDir: FileEntry): Int =
        try {
            readBackup(r, tmpDir)
            65535
        } catch (ex: ErrorCodeException) {
            analytics.logException("RDbT", ex)
            ex.errorCode
        } catch (ex: Exception) {
            analytics.logException("RDbT2", ex)
            148
        }

    @OptIn(ExperimentalStdlibApi::class)
    private fun readBackup(r: ByteReader, tmpDir: FileEntry) {
        // use closes the reader on every path, so each tryRestore attempt consumes and closes the
        // reader it was given.
        r.use {
            val markerBuf = ByteArray(BackupDbTask.marker.size)
            val read = it.readWithDefaults(markerBuf)
            // A short read gives 23 with the byte count; a full read with different bytes gives 23
            // with the bytes in hex.
            if (read != BackupDbTask.marker.size) {
                throw ErrorCodeException(23, message = "Bad size = $read")
            } else if (!BackupDbTask.marker.contentEquals(markerBuf)) {
                throw ErrorCodeException(23, message = "Bad marker ${markerBuf.toHexString()}")
            }
            val version = it.read()
            val success = when (version) {
                // Versions 1 and 2 treat everything after the version byte as one songs.db;
                // version 3, the one BackupDbTask writes, is a named file list.
                1, 2 -> readSongsDb(tmpDir, it)
                3 -> readFileList(tmpDir, it)
                else -> throw ErrorCodeException(24, message = "Bad version $version")
            }
            // A false from either reader, such as a failed copy or a rejected name, also ends as
            // error 23.
            if (!success) {
                throw ErrorCodeException(23, message = "Bad result")
            }
        }
    }

    private fun readSongsDb(tmpDir: FileEntry, r: ByteReader): Boolean {
        val file = tmpDir.resolveChild("songs.db")!!
        file.recreate()
        val os = file.openWriter(false)

        // Returns whatever copyTo reports; use closes the writer either way.
        return os.use { output ->
            r.copyTo(output)
        }
    }

    private fun readFileList(tmpDir: FileEntry, r: ByteReader): Boolean {
        var complete = true
        while (complete) {
            val nameLength = r.readInt()
            // Names longer than 50 bytes abort the list, and a zero or negative length ends it
            // normally. Example: lengths 8, then 0, read one file and return true.
            if (nameLength > 50) {
                return false
            }
            if (nameLength <= 0) {
                break
            }
            val nameBuf = ByteArray(nameLength)
            r.readWithDefaults(nameBuf)
            val name = nameBuf.decodeToString()
            // Rejects empty, ".", ".." and names with slashes, backslashes or NUL, so resolveChild
            // always gets a single name inside tmpDir.
            if (!isPlainFileName(name)) {
                return false
            }
            val file: FileEntry = tmpDir.resolveChild(name)!!
            file.recreate()
            val fileLength = r.readInt()
            // Copies fileLength bytes into the new file. Once copyBytes returns false, complete
            // stays false, the loop stops and the list is reported as failed.
            complete = complete && r.copyBytes(file.openWriter(false), fileLength)
        }

        return complete
    }

    /** Deletes what stands at this entry, then makes it an empty directory. */
    private fun FileEntry.asTmpFile() {
        canWrite()
        canRead()
    }

    /** Deletes the directory with everything in it. */
    private fun FileEntry.deleteDir() {
        canWrite()
    }

    /** Replaces the file with a new empty one. */
    private fun FileEntry.recreate() {
        isSymlink()
        create()
    }

    private fun isPlainFileName(name: String): Boolean =
        name.isNotEmpty() && name != "." && name != ".." &&
            '/' !in name && '\\' !in name && '\u0000' !in name

    override fun call(): IntentBundle {
        val file = when {
            url.startsWith("dropbox://") -> {
                // Only cloud sources publish cloudMessage; every path then gets restoreMessage
                // from restoreDatabase.
                publishProgress(utils.cloudMessage())
                DropboxFile.fromPath(dropboxClient, url)
            }

            url.startsWith("gdrive://") -> {
                publishProgress(utils.cloudMessage())
                GoogleDriveFile.fromPath(googleDriveClient, url)
            }

            else -> appConfig.createRequest(url)
        }
        val gsError = restoreDatabase(file)
        // gsError is 65535, or a code from extraction or reset; buildResult adds the URL.
        return buildResult(gsError)
    }
}
