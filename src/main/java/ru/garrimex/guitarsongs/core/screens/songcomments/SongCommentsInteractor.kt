/*
 * Loads a song's links and comments on a repository thread and turns them, with the song's own
 * fields, into a flat list of display lines. loadComments runs buildCommentsData off the caller's
 * thread. It then maps the resulting Triple through buildCommentLines, so that step sees the
 * request, the joined link text and the comment list together. Labels and the placeholder text
 * come from fileUtils.
 */
package ru.garrimex.guitarsongs.core.screens.songcomments

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.mapSingle
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsComment
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.model.SongRepository

class SongCommentsInteractor(
        scope: Scope,
        private val request: SongAuthor,
) : BaseInteractor(scope) {

    val title: String = fileUtils.commentsTitle()

    fun loadComments(): Single<List<String>> {
        return ConcurrencyFactory.createNamedSingle(
            "lc",
            repository.roundRobinThread(),
            request,
            ::buildCommentsData
        ).mapSingle(::buildCommentLines)
    }

    private fun buildCommentsData(
        arg: SongAuthor,
        dao: SongRepository
    ): Triple<SongAuthor, String, List<GsComment>> {
        val urSb = StringBuilder()
        val songGuid = arg.requireSongGuid()
        // Each link becomes "title - url" followed by a blank line; with no links the result is
        // empty, and buildCommentLines replaces that with the placeholder.
        dao.getUrls(songGuid).forEach {
            urSb.append(it.title).append(" - ").append(it.url).append("\n\n")
        }
        val urls = urSb.toString()
        val comments = dao.getComments(songGuid)

        return Triple(
            first = request,
            second = urls,
            third = comments
        )
    }

    private fun buildCommentLines(data: Triple<SongAuthor, String, List<GsComment>>): List<String> {
        val (request, urls, comments) = data
        val artist = request.getAuthor()
        // This throws if the request carries no song; the artist may be absent, in which case the
        // name is just the song name.
        val song = request.getSong()!!
        val name = if (artist != null) {
            artist.name + " - " + song.name
        } else {
            song.name
        }
        val default = fileUtils.emptyPlaceholder()

        val sender = if (song.sender.isEmpty()) {
            default
        } else {
            song.sender
        }
        // Rating is held in tenths: 47 gives "4,7" and 5 gives "0,5"; zero or a negative rating
        // shows the placeholder.
        val rate: String = if (request.getRating() > 0) {
            (request.getRating() / 10).toString() + "," + request.getRating() % 10
        } else {
            default
        }
        val noUrls = if (urls.isEmpty()) {
            default
        } else {
            urls
        }
        // Song comments of two characters or fewer are treated as empty.
        val noComment = if (song.comments.length > 2) {
            song.comments
        } else {
            default
        }
        // The order is fixed: title, then label and value pairs for rating, sender, links and
        // comment, then an empty separator line.
        return ArrayList<String>(
            listOf(
                name,
                fileUtils.ratingLabel(),
                rate,
                fileUtils.senderLabel(),
                sender,
                fileUtils.url,
                noUrls,
                fileUtils.commentLabel(),
                noComment, ""
            )
        ).apply {
            // The header is added only when there are comments, followed by alternating username
            // and text lines.
            if (comments.isNotEmpty()) {
                add(fileUtils.commentsHeader())
                comments.forEach {
                    add(it.userName)
                    add(it.text)
                }
            }
        }
    }
}
