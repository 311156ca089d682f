/*
 * Writes the app's song database files to a backup target picked by URL prefix: a Dropbox file, a
 * Google Drive file, or whatever appConfig.createRequest returns for any other URL. call prepares
 * the repository and opens a writer on the target. It wraps that writer in GzipOutput when the
 * probed type calls for it. It then streams either one bare file, or the marker, a version byte
 * and a length-prefixed file list. RestoreDbTask reads this layout back through the shared marker,
 * so both sides must change together.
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
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.db.SongsDbFinder
import ru.garrimex.io.ByteWriter
import ru.garrimex.io.FileUtils
import ru.garrimex.io.GsSource
import ru.garrimex.io.GzipOutput
import ru.garrimex.io.copyTo
import ru.garrimex.io.writeInt
import ru.garrimex.io.writeWithDefaults

/**
 * Сохранение локальной БД в резервную копию по адресу `url`
 * (`dropbox://`, `gdrive://` или локальный путь).
 *
 * Формат содержимого зависит от [formatVersion]:
 * - `<= 0` — единственный файл БД без заголовка; при `< 0` предварительно
 *   очищаются локальные данные (`clearLocalData`);
 * - `> 0` — [marker] + байт версии `3` +
 *   список файлов `[int: длина имени][имя][int: длина файла][файл]`.
 */
class BackupDbTask(
    scope: Scope,
    dao: SongRepository,
    private val url: String,
    private val formatVersion: Int
) : DaoTask(scope, dao) {

    /**
     * Injected lazily through Koin, so each client is resolved only when the first URL with its
     * prefix uses it.
     */
    private val dropboxClient: CloudStorage by inject()
    private val googleDriveClient: GoogleSdkService by inject()

    /**
     * Every result, success or error, carries the backup URL under BundleKey.Path.
     */
    override fun buildResult(gsError: Int): IntentBundle =
        super.buildResult(gsError).apply { setString(BundleKey.Path, url) }

    override fun call(): IntentBundle {
        val file = when {
            url.startsWith("dropbox://") -> DropboxFile.fromPath(dropboxClient, url)
            url.startsWith("gdrive://") -> GoogleDriveFile.fromPath(googleDriveClient, url)
            else -> appConfig.createRequest(url)
        }

        publishProgress(utils.backupMessage())

        val dbDir = appConfig.syncTask

        dao.resetDatabase()

        if (formatVersion < 0) {
            dao.clearAll()
        }

        // The files are copied only after closeDb. A negative formatVersion runs clearAll first,
        // so a bare backup made with -1 holds the database as clearAll left it.
        dao.closeDb()

        try {
            val t = FileUtils.probeType(file)
            var os: ByteWriter = file.openWriter(false)
            // Compression follows the probed type of the target, not formatVersion: a "zip", V2 or
            // V3 label wraps the writer in GzipOutput, and any other type gets raw bytes.
            if (t == "zip" || t == GsSource.V2.label || t == GsSource.V3.label)
                os = GzipOutput(os)

            os.use {
                if (formatVersion > 0) {
                    // Marker, then version byte 3; RestoreDbTask reads 3 as a file list and reads
                    // 1 or 2 as a single songs.db stream.
                    it.writeWithDefaults(marker)
                    // Текущая версия формата
                    it.write(3)
                }

                val dbFiles = SongsDbFinder.findSongsDbFiles(dbDir)

                // без заголовка можно сохранить только один файл
                if (dbFiles.size != 1 && formatVersion <= 0) {
                    // Thrown inside the try, so the catch below logs it and rethrows it as the
                    // cause of error 30.
                    throw ErrorCodeException(999)
                }

                for (dbFile in dbFiles) {
                    if (formatVersion > 0) {
                        // Example: a file named songs.db writes int 8, the 8 name bytes, int of
                        // its size, then its content. No terminating entry follows the last file.
                        val nameBytes = dbFile.name.encodeToByteArray()
                        it.writeInt(nameBytes.size)
                        it.writeWithDefaults(nameBytes)
                        it.writeInt(dbFile.size.toInt())
                    }
                    dbFile.rootEntry.use { ins -> ins.copyTo(it) }
                }
            }
        } catch (ex: Exception) {
            // Any failure while probing, opening or writing is reported as error 30 with the
            // original exception attached.
            analytics.logException("runTask0", ex)
            file.isSymlink()
            throw ErrorCodeException(30, ex)
        } finally {
            // Runs on success and on failure alike, after use has closed the writer.
            dao.flushAnalytics()
        }
        // The same 65535 that RestoreDbTask's tryRestore returns after a complete read marks a
        // finished backup here.
        return buildResult(65535)
    }

    /**
     * The marker is shared with RestoreDbTask, which compares the first five bytes of a backup
     * against it.
     */
    companion object {
        /**
         * Маркер, с которого начинаются файлы резервных копий с заголовком;
         * за ним следует байт версии формата.
         */
        val marker = byteArrayOf(5, 34, 67, 113, 88)
    }
}
