/*
 * Prints songs through the Android print framework. applyLyrics loads the chosen songs by guid on
 * a repository worker and trims their texts. On success it resolves a PrintAdapter from Koin with
 * that list as a parameter and passes it to PrintManager. The framework then calls onLayout, which
 * applies the print attributes to the shared PdfPrinter and counts pages on a worker. After that
 * it calls onWrite, which renders the requested page ranges into the destination descriptor. Every
 * result is reported through the framework callback, and cancellation is checked before each
 * report.
 */
package ru.garrimex.guitarsongs.screens.songtext.interactors

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import java.io.FileOutputStream
import java.util.UUID
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.converters.PdfPrinter
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextSectionsPresenter
import ru.garrimex.io.StreamOutput
import ru.garrimex.platform.toActivity
import ru.garrimex.platform.unwrapContext

class SongPrintInteractor(scope: Scope) : BaseInteractor(scope), SongTextSectionsPresenter {

    /**
     * The PdfPrinter carries state from layout to write: attributes set in onLayout are in place
     * when onWrite renders, since the framework lays out before it writes.
     */
    class PrintAdapter(
            private val appPreferences: AppSettings,
            private val analytics: AnalyticsLogger,
            private val dbInteractor: SongsModel,
            private val songWriter: PdfPrinter,
            private val csas: List<SongAuthor>
    ) : PrintDocumentAdapter() {

        override fun onLayout(
                oldAttributes: PrintAttributes?,
                newAttributes: PrintAttributes,
                cancellationSignal: CancellationSignal,
                callback: LayoutResultCallback,
                extras: Bundle
        ) {
            // The new attributes are applied before counting, so the page count matches the new
            // paper and margins.
            songWriter.setPrintAttributes(newAttributes)

            val scheduler = dbInteractor.roundRobinThread()
            ConcurrencyFactory.createNamedSingle("pi", scheduler, Unit) { _, dao ->
                countPages(dao)
            }.subscribe({ pages ->
                reportLayoutSuccess(cancellationSignal, callback, pages)
            }, { e ->
                reportLayoutError(cancellationSignal, callback, e)
            })
        }

        private fun countPages(dao: SongRepository): Int {
            return songWriter.renderPages(dao, csas)
        }

        private fun reportLayoutSuccess(
                cancellationSignal: CancellationSignal,
                callback: LayoutResultCallback,
                pages: Int
        ) {
            // A single song names the document after itself, and several songs share the name
            // "gs_print.pdf".
            val name = if (csas.size == 1) {
                csas.first().song!!.name
            } else {
                "gs_print.pdf"
            }
            // Cancellation is checked after the worker returns, so a cancel during counting
            // reports cancelled instead of finished.
            if (cancellationSignal.isCanceled) {
                callback.onLayoutCancelled()
            } else {
                val info = PrintDocumentInfo.Builder(name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(pages)
                        .build()
                // Passing true tells the framework the layout changed, so it asks for a fresh
                // write.
                callback.onLayoutFinished(info, true)
            }
        }

        private fun reportLayoutError(
                cancellationSignal: CancellationSignal,
                callback: LayoutResultCallback,
                e: Exception
        ) {
            analytics.logException("Print::onLayout", e)
            if (cancellationSignal.isCanceled) {
                callback.onLayoutCancelled()
            } else {
                // The failure text includes the exception's toString.
                callback.onLayoutFailed("Page count calculation failed: error = $e")
            }
        }

        override fun onWrite(
                pageRanges: Array<out PageRange>,
                destination: ParcelFileDescriptor,
                cancellationSignal: CancellationSignal,
                callback: WriteResultCallback
        ) {
            val scheduler = dbInteractor.roundRobinThread()
            // csas is the Single's argument, and the lambda receives it as text.
            ConcurrencyFactory.createSingle(scheduler, csas) { text, _ ->
                writeDocument(destination, text, pageRanges)
            }.subscribe({ ranges ->
                reportWriteSuccess(cancellationSignal, callback, ranges)
            }, { e ->
                reportWriteError(cancellationSignal, callback, e)
            })
        }

        private fun writeDocument(
                destination: ParcelFileDescriptor,
                songs: List<SongAuthor>,
                pageRanges: Array<out PageRange>
        ): Array<PageRange> {
            val output = StreamOutput(FileOutputStream(destination.fileDescriptor))
            // The descriptor is closed on the worker on both success and failure. The exception is
            // rethrown so that reportWriteError runs.
            return try {
                // The spread copies the ranges into an Array<PageRange>. The printer's returned
                // list becomes the ranges reported as written.
                songWriter.writeDocument(output, songs, arrayOf(*pageRanges))
                        .toTypedArray()
                        .also { destination.close() }
            } catch (e: Exception) {
                destination.close()
                throw e
            }
        }

        private fun reportWriteSuccess(
                cancellationSignal: CancellationSignal,
                callback: WriteResultCallback,
                ranges: Array<PageRange>
        ) {
            if (cancellationSignal.isCanceled) {
                callback.onWriteCancelled()
            } else {
                // Feature usage is recorded only for a write that finished and was not cancelled.
                appPreferences.registerFeatureUsage(PurchaseFeature.PrintSongs)
                // The framework is told which pages were written.
                callback.onWriteFinished(ranges)
            }
        }

        private fun reportWriteError(
                cancellationSignal: CancellationSignal,
                callback: WriteResultCallback,
                e: Exception
        ) {
            analytics.logException("Print::onWrite", e)
            if (cancellationSignal.isCanceled) {
                callback.onWriteCancelled()
            } else {
                callback.onWriteFailed(e.toString())
            }
        }

    }

    companion object {
        @JvmField
        val PAGE_LIMIT = BaseInteractor.DEFAULT_LIMIT
    }

    override fun applyLyrics(screen: NamedItem, guids: List<SongAuthorGuid>) {
        // The app name, " Document" and a random UUID are joined with no separator between the
        // last two, so each call gets a distinct job name.
        val jobName = "${fileUtils.appName()} Document" + UUID.randomUUID()
        val scheduler = repository.roundRobinThread()
        analytics.logEvent("runnable", "ps")
        // Songs are fetched and trimmed on the worker. Success starts the print job, and failure
        // is only logged.
        ConcurrencyFactory.createSingle(scheduler, guids) { songs, dao ->
            trimSongTitles(songs, dao)
        }.subscribe({ songs ->
            startPrintJob(screen, this, jobName, songs)
        }, { e ->
            logPrintError(this, e)
        })
    }

    /**
     * Entries whose song or text is null are dropped. Each kept entry has its text trimmed in
     * place, so "  Am C \n" becomes "Am C". A text that trims to empty is still kept.
     */
    private fun trimSongTitles(songs: List<SongAuthorGuid>, dao: SongRepository): List<SongAuthor> {
        return dao.getSongsByIds(songs).mapNotNull { csa ->
            csa.song?.text
                    ?.trim()
                    ?.let { text ->
                        csa.song?.text = text
                        csa
                    }
        }
    }

    private fun startPrintJob(
            screen: NamedItem,
            t: SongPrintInteractor,
            jobName: String,
            songs: List<SongAuthor>
    ) {
        // The activity is unwrapped to a context to reach PRINT_SERVICE.
        val context = screen.toActivity().unwrapContext()
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // The adapter comes from Koin through t, with the trimmed songs passed as definition
        // parameters.
        val printArgs = t.get<PrintAdapter> {
            createPrintArgs(songs)
        }
        // Null attributes let the framework start from its defaults.
        printManager.print(jobName, printArgs, null)
    }

    private fun createPrintArgs(songs: List<SongAuthor>) = parametersOf(songs)

    private fun logPrintError(t: SongPrintInteractor, e: Exception) {
        t.logger.errorWithThrowable("printSongs:: failed", e)
    }
}
