/*
 * Downloads the songs of each given author and stores them in the repository. call first loads the
 * removed-language ids and runs processSystemSongs(-1). It then handles authors in list order and
 * stops at the first non-E_OK code. For each author, FullResponseParser receives callbacks that
 * store each parsed song and song-author link, and the author record is then updated or deleted
 * according to the parser's code. The result bundle carries the author list, and resolveStatus
 * turns success into 1 if the task was cancelled.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setAuthors
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.server.FullResponseParser

class AuthorsSyncTask(
    scope: Scope,
    dao: SongRepository,
    private val authors: List<GsAuthor>
):BaseLangTask(scope, dao, false) {

    /**
     * Returns 1 without storing anything once the task is cancelled; otherwise it syncs the song,
     * passing the shared pendingItems list.
     */
    private fun saveParsedSong(parsedSong: Song, size: Int):Int{
        if (isTaskCancelled()) return 1
        dao.syncSong(pendingItems, parsedSong, true)
        return E_OK
    }
    private fun saveParsedCsa(parsedCsa: SongAuthor, size: Int):Int{
        if (isTaskCancelled()) return 1
        dao.saveCsa(parsedCsa,true)
        return E_OK
    }
    /**
     * Called for the author that the parser reads; it hands the author to dao.removeParsedAuthor
     * and always reports E_OK.
     */
    private fun saveAuthor(parsedAuthor: GsAuthor):Int{
        dao.removeParsedAuthor(parsedAuthor)
        return E_OK
    }

    private fun syncAuthorSongs(author:GsAuthor):Int{
        // An author without a guid throws here; call catches the exception and records code 129.
        val guid=author.guid!!
        when (val a=getServerResponse(getServletUrl("get_authors_songs", mapOf("g" to guid)))){
            is ServerTask.TaskResult.StringResult ->{
               return syncAuthorSongsFrom(author, a.responseText)

            }
            is ServerTask.TaskResult.ErrorResult -> {
                return a.code
            }
            else -> return 999
        }
    }

    private fun syncAuthorSongsFrom(author:GsAuthor, response:String):Int{
        val f=FullResponseParser(base64Encoder, analytics).parseFullResponse(
            jsonInput =response,
            authorParsed={saveAuthor(it)},
            songParsed={song, size->saveParsedSong(song, size)},
            csaParsed={csa, size->saveParsedCsa(csa, size)})
        // On E_OK the author is stored again as not hidden; code 8 deletes the author; any other
        // code leaves the author unchanged and is returned as it is.
        when (f){
            E_OK->{
                val updated=author.copy(isHidden = false)
                dao.updateAuthor(updated)
            }
            8->{
                dao.deleteAuthor(author)
            }
        }
        return f
    }


    override fun call(): IntentBundle {
        publishProgress(utils.loadingText())
        var errCode=E_OK
        try{
            loadRemovedLangIds()
        errCode= processSystemSongs(-1)
        }catch (e:Exception){
            analytics.logException("RAT::runTask 00", e)
            errCode = 128
        }
        errCode=resolveStatus(errCode)
        // With an empty author list, errCode keeps the status of the system-songs step.
        for (a in authors){
            try{
           errCode=syncAuthorSongs(a)
            }catch (e:Exception){
                analytics.logException("RAT::runTask 0", e)
                errCode = 129
            }
           if (errCode!= E_OK) break
        }
        errCode=resolveStatus(errCode)
        return buildResult(errCode).apply {
            setAuthors(authors)
        }
    }
}
