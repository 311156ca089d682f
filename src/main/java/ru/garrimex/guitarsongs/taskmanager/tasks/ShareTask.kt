/*
 * Exports a song list to the file at url, either as a PDF or as text, chosen by shareType. call()
 * dispatches on the type. exportPdf resolves the song ids through ShareItemsResolver, loads the
 * songs and prints them with a PdfPrinter taken from the Koin scope. exportGuitarSongs builds the
 * text with ShareTextBuilder and writes it with TextFileWriter. Both reach the target file through
 * appConfig.createRequest.
 */
package ru.garrimex.guitarsongs.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.converters.PdfPrinter
import ru.garrimex.guitarsongs.converters.TextFileWriter
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.SongSourceType
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.DaoTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ExportTask
import ru.garrimex.guitarsongs.provider.ShareItemsResolver
import ru.garrimex.guitarsongs.provider.ShareTextBuilder
import java.io.IOException

class ShareTask(scope: Scope, dao: SongRepository,
                private val url: String,
                private val shareItems: SongListKey,
                private val shareType: SongSourceType)
    : DaoTask(scope, dao), ExportTask {

    @Throws(IOException::class, ErrorCodeException::class)
    private fun exportPdf(items: SongListKey, path: String) {
        // A PdfPrinter is fetched from the scope on each export.
        val pdf: PdfPrinter = scope.get()
        val file = appConfig.createRequest(path)
        try {
            val songIds = ShareItemsResolver.collectShareItems(dao, items)
            val songs = dao.getSongsByIds(songIds)
            // An empty song list raises code 149 before the printer is called; the catch below
            // logs it and rethrows it like any other failure.
            if (songs.isEmpty()) throw ErrorCodeException(149)
            pdf.exportToFile(file, songs)
        } catch (e: Exception) {
            file.isSymlink()
            analytics.logException("ETP", e)
            throw e
        }
    }

    /**
     * Has no catch, so its errors reach the caller without being logged.
     */
    private fun exportGuitarSongs(items: SongListKey, path: String) {
        val textWriter = TextFileWriter()
        val text = StringBuilder()
        ShareTextBuilder.appendShareItems(dao, text, items)
        val file = appConfig.createRequest(path)
        textWriter.writeFile(file, text.toString())
    }

    @Throws(IOException::class, ErrorCodeException::class)
    override fun call(): IntentBundle {
        publishProgress(utils.startMessage())
        when (shareType) {
            SongSourceType.Pdf -> exportPdf(shareItems, url)
            SongSourceType.GuitarSongs -> exportGuitarSongs(shareItems, url)
            // The Link type always throws here, so call() never returns a result for it.
            SongSourceType.Link -> throw IllegalStateException("Never happens")
        }
        // Reached only when the chosen export did not throw.
        return buildResult(65535)
    }
}
