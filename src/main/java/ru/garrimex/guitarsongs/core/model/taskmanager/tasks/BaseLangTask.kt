/*
 * Base for tasks that sync songs per language. It holds the set of removed language ids and the
 * pending author list that is passed to dao.syncSong. It also provides fetchSong, which loads one
 * song profile from the get_song servlet and reports failures as ErrorCodeException.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.server.ProfileParser

abstract class BaseLangTask(scope: Scope, dao: SongRepository, stackMode: Boolean) :
    SystemSongsTask(scope, dao, stackMode) {

    /**
     * Stays uninitialised until loadRemovedLangIds runs; reading it earlier throws. It is mutable
     * so that subclasses can drop ids from it during a run.
     */
    protected lateinit var removedLangIds: MutableSet<Int>
    protected val pendingItems = mutableListOf<GsAuthor>()
    /**
     * A non-empty guid is sent as "g" and takes precedence; otherwise a positive id is sent as
     * "i", and otherwise no parameter is sent. Parser and server error codes are shifted by 1000:
     * a parse code of 5 throws 1005, and a server code of 3 throws 1003. Any other result type
     * throws 999. On success the parsed song is returned.
     */
    protected fun fetchSong(guid:String, id:Int):Song{
        val param = when ((guid.isNotEmpty())){
            true-> mapOf("g" to guid)
            false->if (id>0) mapOf("i" to id) else emptyMap()
        }
        return when(val a=getServerResponse(getServletUrl("get_song", param))){
            is ServerTask.TaskResult.StringResult ->{
                ProfileParser(base64Encoder, analytics).run {
                    val res=parseProfile(a.responseText)
                    if (res!=E_OK) throw ErrorCodeException(res+1000)
                    result!!
                }
            }
            is ServerTask.TaskResult.ErrorResult -> {
                throw ErrorCodeException(a.code+1000)
            }
            else -> throw ErrorCodeException(999)
        }
    }

    /**
     * Status after a step: a step that succeeded while the task was cancelled ends the task with 1,
     * the code that shows no message. Any other code is kept.
     */
    protected fun resolveStatus(code: Int): Int =
        if (code == E_OK && isTaskCancelled()) 1 else code

    protected fun loadRemovedLangIds(){
        removedLangIds=dao.getLanguageIds().toMutableSet()
    }
}
