/*
 * Sends a user's complaint about one song to the post_complain servlet. The form holds the song
 * guid, plus the user name and text, both encoded. The server's parsed reply, or its error code,
 * becomes the result code.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.SongRepository

class ComplainTask(
    scope: Scope,
    dao: SongRepository,
    private val songGuid:Guid,
    private val userName:String,
    private val text: String
): SongSyncTask(scope, dao, false) {
    override fun call(): IntentBundle {
        publishProgress(utils.loadingText())
        // 173 is preset so that an ErrorCodeException thrown by initUserGuid or doPostRequest
        // leaves 173 as the result.
        var errCode=173
        val uploadData= mutableListOf<Pair<String, String>>()
        uploadData.add(Pair("sg", songGuid.toString()))
        uploadData.add(Pair("un", userName.encoded()))
        uploadData.add(Pair("ds", text.encoded()))
        val r: ServerTask.TaskResult
        try {
            initUserGuid()
            r = doPostRequest(
                getServletUrl("post_complain"), uploadData)
            errCode = when(r){
                is ServerTask.TaskResult.StringResult->{
                    parseServerResponse(r.responseText)
                }
                is ServerTask.TaskResult.ErrorResult->{
                    r.code
                }
                else -> 999
            }
        }catch (e:ErrorCodeException){
            // the initial error code is returned
        }
        return buildResult(errCode)
    }
}
