/*
 * Extension functions on FileEntry that open it as a PDF and hand over its pages one at a time, by
 * callback or as a lazy sequence; both give no pages when the stream isn't a ParcelFileDescriptor.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import ru.garrimex.io.FileEntry

fun FileEntry.forEachPage(
    block: (PdfRenderer.Page) -> Unit,
) {
    val descriptor = (this.openStream() as? ParcelFileDescriptor) ?: return
    PdfRenderer(descriptor).use { renderer ->
        for (i in 0 until renderer.pageCount) {
            renderer.openPage(i).use { page ->
                block(page)
            }
        }
    }
}

fun FileEntry.asPageSequence(): Sequence<PdfRenderer.Page> {
    val descriptor = (this.openStream() as? ParcelFileDescriptor) ?: return emptySequence()
    val renderer = PdfRenderer(descriptor)
    val count = renderer.pageCount
    var index = 0
    var currentPage: PdfRenderer.Page? = null
    return generateSequence {
        // PdfRenderer allows only one open page at a time, so the previous page is closed before
        // the next opens; the renderer itself closes once the last page has been passed.
        currentPage?.close()
        val page = if (index < count) {
            renderer.openPage(index++)
        } else {
            renderer.close()
            null
        }
        currentPage = page
        page
    }
}
