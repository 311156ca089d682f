/*
 * Turns a path into SongData on a repository worker, and the lookup starts as soon as the object
 * is built. It tries a text import into a song folder first, then counts PDF pages on disk. The
 * single result reaches listeners through getPlaybackEvents as an observable. The subscription
 * made during construction is disposed when the scope closes.
 */
package ru.garrimex.guitarsongs.screens.songtext.interactors

import android.os.Build
import java.io.IOException
import org.koin.core.scope.Scope
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.concurrency.toObservable
import ru.garrimex.guitarsongs.converters.EncodingDetector
import ru.garrimex.guitarsongs.converters.TextImportConverter
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextPlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.asPageSequence
import ru.garrimex.guitarsongs.core.utils.runIf
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileUtils

/**
 * Resolves path to SongData on a database worker. It tries a library import first, then a PDF on
 * disk, and falls back to ErrorSongData.
 */
internal class SongFileInteractor(scope: Scope, path: String) :
        BaseInteractor(scope),
        SongTextPlaybackInteractor {

    private fun createConverter(): EncodingDetector {
        return EncodingDetector(settings.deviceModel)
    }

    /**
     * The detector is created on first access, which happens in the first findInLibrary call on
     * the worker.
     */
    private val converterLazy = lazy(::createConverter)
    private val converter: EncodingDetector get() = converterLazy.value

    private val dbScheduler = repository.roundRobinThread()
    /**
     * The path is passed as the Single's argument, and the lambda receives it as arg.
     */
    private val songSource: Single<SongData> = ConcurrencyFactory.createNamedSingle("fslsi", dbScheduler, path) { arg, _ ->
        findSong(arg)
    }
    /**
     * Subscribing with empty handlers starts the lookup immediately, and errors on this
     * subscription are dropped.
     */
    private val disposable: Disposable = songSource.subscribe({}, {})

    private fun findSong(path: String): SongData {
        // A null from one step passes to the next. If both steps return null, the result is
        // ErrorData with the message "File not found".
        return findInLibrary(path) ?: findSongOnDisk(path) ?: SongData.ErrorData("File not found")
    }

    private fun findSongOnDisk(path: String): SongData? {
        val source = settings.createRequest(path)
        // Below Android N the PDF check is skipped and this returns null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A file the renderer can't read as a PDF (an empty or a text file) counts as no pages.
            val pageCount = try { source.asPageSequence().count() } catch (e: IOException) { 0 }
            // PdfSongData is built only when pageCount > 0. Duration is 60 per page, so a 3-page
            // file gets 180, and the delay is fixed at 12.
            runIf(pageCount > 0) {
                SongData.PdfSongData(
                        file = source,
                        songGuid = Guid(),
                        delay = 12,
                        duration = pageCount * 60,
                        searchString = source.formatSongTitle()
                )
            }
        } else {
            null
        }
    }

    private fun findInLibrary(path: String): SongData? {

        val catalogRepository = settings.localizer
        val importer = TextImportConverter(catalogRepository, converter)
        // Both importFile and processTask(null) must succeed, and only the first imported folder
        // is used, starting at index 0.
        return if (importer.importFile(settings.createRequest(path))) {
            if (importer.processTask(null)) {
                val folders = importer.folders
                // The size check avoids indexing an empty folder list.
                if (folders.size > 0) SongData.GsSongData(folders[0], 0) else null
            } else {
                null
            }
        } else {
            null
        }
    }

    private fun FileEntry.formatSongTitle(): String {
        // Underscores and hyphens become spaces, so a base name "my_song-live" gives "my song
        // live".
        return FileUtils.getBaseName(name).replace('_', ' ').replace('-', ' ')
    }

    override fun getPlaybackEvents(): Observable<SongData> = songSource.toObservable()

    /**
     * Disposing cancels the subscription made during construction.
     */
    override fun onScopeClosed() {
        super.onScopeClosed()
        disposable.dispose()
    }
}
