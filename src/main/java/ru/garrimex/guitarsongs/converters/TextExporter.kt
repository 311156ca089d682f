/*
 * Turns favorites, setlists and single songs into a line-based text format of key="value"; lines.
 * Favorites and setlists are each enclosed by start and end marker lines, with a separator line
 * after each entry. A song is written as a header of key lines, then its text, then optional
 * #-prefixed comment lines and ©-prefixed notation lines. The repository is used only to look up
 * the author's language.
 */
package ru.garrimex.guitarsongs.converters

import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SongRepository

class TextExporter(private val dao: SongRepository) {

    companion object {
        const val VERSION: Int = SongRepository.DEFAULT_BATCH_SIZE
    }

    /**
     * Writes the start marker, then each entry's song and author GUIDs followed by a separator. An
     * empty list yields only the start and end markers.
     */
    fun exportFavorites(list: List<SongAuthor>): String {
        return buildString {
            val sep = "======%%FAVS_sep%%======"
            append("======%%FAVS_start%%======\n")
            list.forEach { p ->
                append("songguid=\"${p.requireSongGuid()}\";\n")
                append("authorguid=\"${p.requireAuthorGuid()}\";\n")
                append("$sep\n")
            }
            append("======%%FAVS_end%%======\n")
        }
    }

    /**
     * The folder id and name are written once, before the entries. Each entry adds its song GUID,
     * author GUID and position number, then a separator.
     */
    fun exportSetlists(folder: GsFolder, plList: List<Playlist>): String {
        return buildString {
            val sep = "======%%SETLISTS_sep%%======"
            append("======%%SETLISTS_start%%======\n")
            append("setlistId=\"${folder.id}\";\n")
            append("setlistName=\"${folder.name}\";\n")
            plList.forEach { s ->
                append("songguid=\"${s.requireSongGuid()}\";\n")
                append("authorguid=\"${s.requireAuthorGuid()}\";\n")
                append("setlistNum=\"${s.getNum()}\";\n")
                append("$sep\n")
            }
            append("======%%SETLISTS_end%%======\n")
        }
    }

    fun exportSong(con: SongAuthor): String {
        // The !! operators throw NullPointerException when the link has no song or no author
        // loaded.
        val song = con.song!!
        val author = con.getAuthor()!!

        val authorName = author.name.removeCarriageReturns()
        val authorBlock = "author=\"$authorName\";\n"

        val commentsBuilder = StringBuilder()
        val notationBuilder = StringBuilder()

        val comments = song.comments
        // Empty comments add nothing. Otherwise each line is written after a # and the block ends
        // with a blank line, so "a\nb" becomes "#a\n#b\n\n".
        if (comments.isNotEmpty()) {
            comments.lines().forEach { line ->
                commentsBuilder.append("#").append(line).append("\n")
            }
            commentsBuilder.append("\n")
        }

        if (song.sed.hasNotes) {
            song.sed.notes.lines().forEach { line ->
                notationBuilder.append("©").append(line).append("\n")
            }
            notationBuilder.append("\n")
        }

        val mainLang = author.langId
        // A language id of zero or below means there is no language, so the lang line is left out.
        val lang = if (mainLang > 0) dao.getLanguage(mainLang) else null
        val langBlock = lang?.let { "lang=\"${it.sign}\";\n" } ?: ""

        val persInfo = buildString {
            append("authorguid=\"${author.guid}\";\n")
            append("songguid=\"${song.guid}\";\n")
            append(langBlock)
            append("system=\"${song.isSystem}\";\n")
            append("song=\"${song.name.removeCarriageReturns()}\";\n")
            append("delay=\"${song.delay}\";\n")
            append("duration=\"${song.duration}\";\n")
            append("sender=\"${song.sender}\";\n")
        }

        val textBlock = song.text.removeCarriageReturns()

        // The parts are joined in a fixed order: author line, metadata lines, trimmed text plus a
        // newline, then comments, then notation.
        return authorBlock + persInfo + textBlock + "\n" + commentsBuilder + notationBuilder
    }
}
