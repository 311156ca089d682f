/*
 * Converts an HTML song page into the app's plain text song format, then hands that text to the
 * inherited text import. importFile must run first: it checks the extension, takes the song name
 * from the file name and the author from the parent entry's name, and opens the inherited reader.
 * processTask then parses that reader with buildOpenSongText and replaces it with a reader over
 * the generated text before calling the superclass. The parser tracks one ParseState plus the last
 * text node, and writes output only when an element closes.
 */
package ru.garrimex.guitarsongs.converters

import android.util.Log
import android.util.Xml
import java.io.BufferedReader
import java.io.IOException
import java.io.StringReader
import java.io.UnsupportedEncodingException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.model.taskmanager.ProgressListener
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileUtils

class HtmlSongConverter(localizer: Localizer,
                        encodingDetector: EncodingDetector) : TextImportConverter(localizer, encodingDetector) {

    /**
     * Which kind of marked element the parser is inside; a matching start tag sets it, and the
     * next end tag consumes it.
     */
    private enum class ParseState {
        ENone,
        EParseSongName,
        EParseAuthorName,
        EParseChords,
        EParseHeading,
        EParseText,
        EParseComments
    }

    companion object ExceptionFormatter {
        /**
         * Lists the stack frames from outermost caller to throw site, one per line, with method,
         * file name and line number.
         */
        fun format(e: Exception): String {
            val result = StringBuilder()
            val trace = e.stackTrace
            // Walking the array from its end reverses the usual trace order, so the outermost call
            // is printed first.
            var i = trace.size - 1
            while (i >= 0) {
                val traceElement = trace[i--]
                if (traceElement != null) {
                    result.append(traceElement.methodName)
                    result.append(" (")
                    result.append(traceElement.fileName)
                    result.append("() : ")
                    result.append(traceElement.lineNumber)
                    result.append("\n")
                }
            }
            return result.toString()
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun buildOpenSongText():String {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xParser = factory.newPullParser()
        xParser.setInput(reader)
        // Relaxed mode is Android's lenient XmlPull option, which lets HTML that is not
        // well-formed XML parse.
        xParser.setFeature(Xml.FEATURE_RELAXED, true)
        var eventType: Int = xParser.eventType
        val sb = StringBuilder()
        var text = ""
        var parseState = ParseState.ENone
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType){
                XmlPullParser.START_DOCUMENT ->
                    println("Start document")
                XmlPullParser.START_TAG -> {
                    println("Start tag ${xParser.name}")
                    if ("div" == xParser.name){
                        // Each match requires exactly one attribute, so an element carrying any
                        // extra attribute leaves the state unchanged and its text is dropped.
                        if (xParser.attributeCount == 1 && "id" == xParser.getAttributeName(0) && "title" == xParser.getAttributeValue(0))
                            parseState = ParseState.EParseSongName
                        else if (xParser.attributeCount == 1 && "id" == xParser.getAttributeName(0) && "author" == xParser.getAttributeValue(0))
                            parseState = ParseState.EParseAuthorName
                        else if (xParser.attributeCount == 1 && "class" == xParser.getAttributeName(0) && "heading" == xParser.getAttributeValue(0))
                            parseState = ParseState.EParseHeading
                        else if (xParser.attributeCount == 1 && "id" == xParser.getAttributeName(0) && "copyright" == xParser.getAttributeValue(0))
                            parseState = ParseState.EParseComments
                        else if (xParser.attributeCount == 1 && "id" == xParser.getAttributeName(0) && "ccli" == xParser.getAttributeValue(0))
                            parseState = ParseState.EParseComments
                    } else if ("td" == xParser.name){
                        if (xParser.attributeCount == 1 && "class" == xParser.getAttributeName(0) && "chords" == xParser.getAttributeValue(0))
                            parseState = ParseState.EParseChords
                        else if (xParser.attributeCount == 1 && "class" == xParser.getAttributeName(0) && "lyrics" == xParser.getAttributeValue(0))
                            parseState = ParseState.EParseText
                    }
                }
                XmlPullParser.TEXT -> {
                    println("Text ${xParser.text}")
                    // Only the latest text node is kept, and the first end tag after a state
                    // change emits it, so text before a nested element's end tag is lost.
                    text = xParser.text
                }
                XmlPullParser.END_TAG -> {
                    println("End tag ${xParser.name}")
                    when (parseState) {
                        ParseState.EParseSongName -> {
                            sb.append("song=\"").append(text).append("\";").append("\n")
                        }
                        ParseState.EParseAuthorName -> {
                            // The trim drops every character up to and including space, so control
                            // characters go too; an author that ends up empty is omitted.
                            val authorName = text.replace('\n', ' ').trim { it <= ' ' }
                            if (authorName.length > 0){
                                sb.append("author=\"").append(authorName).append("\";").append("\n")
                            }
                            // The notation line is written whenever the author element closes,
                            // even when the author itself was empty.
                            sb.append("notation=\"").append(SongLanguage.EDefault.code).append("\";").append("\n")
                        }
                        ParseState.EParseComments -> {
                            sb.append("#").append(text).append("\n")
                        }
                        ParseState.EParseChords -> {
                            // Literal entity strings left in the text are replaced by plain
                            // characters here and in the lyrics branch.
                            sb.append("<").append(text.replace("&nbsp;", " ")).append(">")
                        }
                        ParseState.EParseText -> {
                            sb.append(text
                                    .replace("&nbsp;", " ")
                                    .replace("&ldquo;", "\"")
                                    .replace("&rdquo;", "\"")
                                    .replace("&rsquo;", "'")
                            )
                        }
                        ParseState.EParseHeading -> {
                            sb.append("\n&").append(text).append("\n")
                        }
                        else -> {
                        }
                    }
                    // Resetting after every end tag keeps one element's text from being emitted
                    // twice.
                    parseState = ParseState.ENone
                    // Each table row ends one output line, so a row's chord cells and lyric cells
                    // join on the same line.
                    if ("tr" == xParser.name){
                        sb.append("\n")
                    }
                }
            }
            eventType = xParser.next()
        }
        // A fixed trailing comment line is always added, even when nothing else was recognised.
        sb.append("#").append("Created with OpenSong: http://www.opensong.org/\n")
        return sb.toString()
    }

    override fun processTask(listener: ProgressListener?): Boolean {
        listener?.onProgress(localizer.totalProgress())
        try {
            val oos = buildOpenSongText()
            // Replacing the inherited reader makes super.processTask read the converted text
            // instead of the HTML.
            reader = BufferedReader(StringReader(oos))
        }catch (e: Exception){
            // Any failure is logged as the reversed trace, and the import reports false without
            // running the superclass.
            Log.w("asdf", format(e))
            return false
        }
        return super.processTask(listener)
    }

    override fun importFile(file: FileEntry): Boolean {
        // Only the exact lowercase extension "html" is accepted; anything else throws, for example
        // "htm" or "HTML".
        if ("html" != FileUtils.extensionOf(file)) throw UnsupportedEncodingException("Wrong format")
        val mn = file.name
        // Only the last dot is cut, so "Song.live.html" becomes "Song.live", and a name without a
        // dot is kept whole.
        val i = mn.lastIndexOf('.')
        setSongName(if (i >= 0){
            mn.substring(0, i)
        } else {
            mn
        })
        // The containing entry's name becomes the author; the non-null assertion throws when the
        // file has no parent.
        setAuthor(file.parentEntry!!.name)
        // The stream is opened on the file's root entry as UTF-8, and its result is the import
        // result.
        return openStream(file.rootEntry, "UTF-8")
    }
}
