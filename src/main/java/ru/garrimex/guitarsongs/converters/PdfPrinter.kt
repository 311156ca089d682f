/*
 * Lays out songs on A4 PDF pages, optionally with chord diagrams under each song. renderPages
 * makes two layout passes: the first collects the chord names each song draws, keyed by song guid.
 * It then resolves those names to instrument layouts from the repository and lays out again with
 * the chord lists to count pages. writeDocument repeats that layout on real pages, drawing only
 * the requested page ranges and sending the rest to an invisible canvas. The chord maps are filled
 * only by renderPages and never cleared, so chord lists appear in writeDocument and exportToFile
 * only after renderPages has run on the same instance.
 */
package ru.garrimex.guitarsongs.converters

import android.print.PageRange
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.AccordsLabelPosition
import ru.garrimex.guitarsongs.core.entities.enums.AccordsPrintMode
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.graphics.CanvasTarget
import ru.garrimex.guitarsongs.core.graphics.Color2
import ru.garrimex.guitarsongs.core.graphics.ColorName
import ru.garrimex.guitarsongs.core.graphics.FloatRect
import ru.garrimex.guitarsongs.core.graphics.NullCanvas
import ru.garrimex.guitarsongs.core.graphics.Painter
import ru.garrimex.guitarsongs.core.graphics.Size2
import ru.garrimex.guitarsongs.core.graphics.createMonospacePaint
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.utils.AccordTransposer
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.utils.ChordRenderer
import ru.garrimex.guitarsongs.core.utils.SongTextLayout
import ru.garrimex.guitarsongs.core.utils.SongTextLayout.Accord
import ru.garrimex.guitarsongs.core.utils.SongTextLayout.LayoutListener
import ru.garrimex.guitarsongs.core.utils.SongTextSplitter
import ru.garrimex.io.ByteWriter
import ru.garrimex.io.FileEntry
import ru.garrimex.io.openOutputStream
import ru.garrimex.platform.toContext

class PdfPrinter constructor(gsContext: DeviceEnvironment,
                             private val formatter: SongTextLayout,
                             appPreferences: AppSettings) {

    private val textSize = 12f
    private val context = gsContext.toContext()
    /**
     * One monospace renderer serves both text measuring in the splitter and drawing, so both use
     * the same 12-point metrics.
     */
    private val renderer = ChordRenderer(
        createMonospacePaint(gsContext, false),
        false,
        12f,
        12f
    ).apply { setFontSize(textSize) }
    private val layout = SongTextSplitter(renderer)
    private val notation = appPreferences.userNotation
    private val chordPosition = appPreferences.printAccordsLayouts
    private val showChordList = chordPosition != AccordsLabelPosition.EHide
    private val chordMode = appPreferences.printLayouts
    private val chordsBelowText = chordPosition == AccordsLabelPosition.EBelowText
    private val style = appPreferences.getInstrument()
    /**
     * A new value from setPrintAttributes affects only documents created afterwards, including the
     * chord colour chosen in writeDocument.
     */
    private var printAttributes = createPrintAttributes()

    private fun createPrintAttributes(): PrintAttributes {
        // Monochrome A4 with minimum margins of 10 mils, that is thousandths of an inch, on each
        // side.
        return PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setMinMargins(PrintAttributes.Margins(10, 10, 10, 10))
            .build()
    }

    /**
     * Groups pages into ranges. Add a new range for each
     * non adjacent page.
     */
    private fun addPageToRanges(ranges: MutableList<PageRange>, page: Int) {
        // Pages must arrive in ascending order; pages 0, 1, 2, 5 give the ranges 0-2 and 5-5.
        if (ranges.isEmpty()) {
            ranges.add(PageRange(page, page))
        } else {
            val lastRangeIdx = ranges.size - 1
            val lastRange = ranges[lastRangeIdx]
            if (lastRange.end == page - 1) {
                ranges[lastRangeIdx] = PageRange(lastRange.start, page)
            } else {
                ranges.add(PageRange(page, page))
            }
        }
    }

    /**
     * Checks whether a page is in the specified ranges. If the
     * ranges are null or if the specified
     * page is included in one of the ranges then the page is part
     * of the selected ranges.
     */
    private fun isPageInRanges(ranges: Array<PageRange>?, page: Int): Boolean {
        // A null array means no selection, so every page counts as included.
        return (ranges == null
                || run {
            for (i in ranges.indices) {
                if (page >= ranges[i].start
                    && page <= ranges[i].end
                ) {
                    return@run true
                }
            }
            false
        })
    }

    fun setPrintAttributes(printAttributes: PrintAttributes){
        this.printAttributes = printAttributes
    }

    /**
     * Chord name to its instrument layouts, filled in renderPages; names with no stored layout
     * never get an entry.
     */
    private val chordsByName: MutableMap<String, List<String>> = LinkedHashMap()
    /**
     * Despite its name, this is keyed by song guid and holds the formatted chord names drawn in
     * that song.
     */
    private val chordsByLyric: MutableMap<String, MutableSet<String>> = LinkedHashMap()

    private fun chordsForLine(lineGuid: String): List<Accord>{
        // A song with no recorded chords gets an empty list, not null.
        val chordSet = chordsByLyric[lineGuid] ?: return emptyList()
        val names = chordSet.toMutableList()
        // Alphabetical sorting makes the printed order independent of where chords appear in the
        // song.
        names.sort()
        val result = mutableListOf<Accord>()
        for (name in names){
            // Chords whose layouts were not resolved are skipped.
            val layouts = chordsByName[name] ?: continue
            if (chordMode == AccordsPrintMode.EFirstOnly) {
                result.add(Accord(name, layouts.first()))
            }else{
                result.addAll(layouts.map { Accord(name, it) })
            }
        }
        return result
    }

    /**
     * This method takes a list of songs and collects all accords from the song selecting
     * layouts for the accords (to use in print layout)
     * and counts printed pages.
     */
    fun renderPages(dao: SongRepository, csas: List<SongAuthor>): Int{
        var pageCount = 0
        var currentSong = ""
        // This document only supplies a correctly sized canvas for measuring; it is closed without
        // being written.
        val document = PrintedPdfDocument(context, printAttributes)
        val page = document.startPage(pageCount)
        val canvas = CanvasTarget().apply { canvas = page.canvas }
        val frame = FloatRect()
        val list = layout.splitSongs(csas, true, true, canvas.width, frame)
        val listener = object : LayoutListener {
            override fun nextCanvas(): CanvasTarget {
                return canvas
            }

            override fun drawChord(x: Int,
                                   y: Int,
                                   lineNo: Int,
                                   lineId: Int,
                                   chord: Chord) {
                val name = chord.format(true, true)
                // The name is added to the current song's set, which is created on that song's
                // first chord.
                chordsByLyric[currentSong]?.add(name) ?: run {
                    chordsByLyric[currentSong] = mutableSetOf(name)
                }
            }
        }
        formatter.configure(
            renderer, canvas, frame,
            0,
            true,
            true,
            true,
            false,
            style)
        // currentSong must be set before rendering, because drawChord files names under it.
        for (song in list){
            currentSong = song.guid
            formatter.renderSong(
                Size2(canvas.width, canvas.height),
                1,
                song, null, listener)
        }
        for (songGuid in chordsByLyric.keys){
            // The stored name is re-parsed through the transposer before lookup, but the result is
            // still filed under the original name, the key chordsForLine uses.
            val transposer = AccordTransposer(SongLanguage.EGerman, notation)
            for (chord in chordsByLyric[songGuid]!!){
                // A chord already resolved for an earlier song is not looked up again.
                if (chordsByName[chord] != null) continue
                val name = Chord(transposer, chord).format(true, true)
                val accord = dao.findAccord(style, name) ?: continue
                chordsByName[chord] = accord.layouts
            }
        }
        formatter.configure(
            renderer, canvas, frame,
            0,
            true,
            true,
            true,
            chordsBelowText,
            style)
        // Counting starts at one page; every nextCanvas call adds one, and each song after the
        // first adds one more. Two songs, the first needing one page break, give 1 + 1 + 1 = 3.
        pageCount = 1
        val countPagesListener = object : LayoutListener{
            override fun nextCanvas(): CanvasTarget {
                pageCount++
                return canvas
            }
        }
        for ( (index, song) in list.withIndex()){
            if (index > 0){
                pageCount++
            }
            val chords = if (showChordList){
                chordsForLine(song.guid)
            }else{
                null
            }
            formatter.renderSong(
                Size2(canvas.width, canvas.height),
                1,
                song,
                chords,
                countPagesListener
            )
        }
        // Nothing is written, since only the count is needed.
        document.finishPage(page)
        document.close()
        return pageCount
    }

    fun writeDocument (output: ByteWriter?,
                               songs: List<SongAuthor>,
                               pages: Array<PageRange>?): MutableList<PageRange>{
        // Index of the logical page being laid out; it advances only in nextCanvas.
        var currentPage = 0
        val printedPdfDocument = PrintedPdfDocument(context, printAttributes)
        // Becomes true once any in-range page has been drawn. Until then the first PDF page is
        // reused, so pages skipped at the start produce no empty PDF pages.
        var textFits = false
        val pageRanges: MutableList<PageRange> = mutableListOf()
        var page = printedPdfDocument.startPage(currentPage)
        val frame = FloatRect()
        val list = layout.splitSongs(songs, true, true,
            page.canvas.width, frame)
        // Colour attributes draw chords in blue, monochrome in black.
        renderer.chordColor = if (printAttributes.colorMode == PrintAttributes.COLOR_MODE_MONOCHROME){
            Color2(ColorName.Black)
        }else{
            Color2(ColorName.Blue)
        }
        val targetCanvas = CanvasTarget().apply { canvas = page.canvas }
        // Drawing for pages outside the ranges goes here and is discarded, but the layout still
        // advances.
        val blankCanvas = NullCanvas(page.canvas.width, page.canvas.height)
        val listener = object : LayoutListener {
            override fun nextCanvas(): Painter {
                // Example with ranges 2-3: pages 0 and 1 go to the blank canvas. Page 2 is drawn
                // on the first PDF page because textFits is still false. Moving to page 3 finishes
                // that page and starts a second one.
                val isPageIncluded = isPageInRanges(pages, currentPage)
                if (isPageIncluded) {
                    textFits = true
                    addPageToRanges(pageRanges, currentPage)
                }
                currentPage++

                // Start a new page once a page in the range was drawn and the next page is in the range
                val isNextPageIncluded = isPageInRanges(pages, currentPage)
                if (textFits && isNextPageIncluded) {
                    printedPdfDocument.finishPage(page)
                    page = printedPdfDocument.startPage(currentPage)
                }

                targetCanvas.canvas = page.canvas
                return if (isNextPageIncluded){
                    targetCanvas
                }else{
                    blankCanvas
                }
            }
        }
        //draw song list
        val isInRange = isPageInRanges(pages, currentPage)
        // The first canvas depends on whether page 0 is selected.
        formatter.configure(renderer,
            if (isInRange) targetCanvas else blankCanvas,
            frame,
            0,
            true,
            true,
            true,
            chordsBelowText,
            style)
        for ( (index, song) in list.withIndex()){
            val chordList = if (showChordList){
                chordsForLine(song.guid)
            }else{
                null
            }
            if (index > 0){
                // Each song after the first starts on a new page, through the same listener so
                // ranges and counting stay consistent.
                listener.nextCanvas()
            }
            formatter.renderSong(
                Size2(blankCanvas.width, blankCanvas.height),
                1,
                song, chordList, listener)
        }
        printedPdfDocument.finishPage(page)
        // The last page is finished without a nextCanvas call, so it is recorded here when it is
        // in range.
        if (isPageInRanges(pages, currentPage)) {
            addPageToRanges(pageRanges, currentPage)
        }
        try {
            // With a null output nothing is written, but the finally block still closes the
            // document.
            output?.use {
                printedPdfDocument.writeTo(it.openOutputStream())
            }
        } finally {
            printedPdfDocument.close()
        }
        return pageRanges
    }

    fun exportToFile(file: FileEntry,
                     songs: List<SongAuthor>){
        // Null ranges export every page; the writer is closed once the document is written.
        file.openWriter(false).use {
            writeDocument(
                it,
                songs,
                null)
        }
    }
}
