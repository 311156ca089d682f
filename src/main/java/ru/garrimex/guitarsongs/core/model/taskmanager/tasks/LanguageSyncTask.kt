/*
 * Syncs one language in stages, and each stage runs only if the status so far is E_OK after
 * resolveStatus. The stages are: system songs and the author list, then authors from sync_authors,
 * then song batches until the server signals the end, then repository flags. Exceptions in the
 * stages map to 132, 115 and 118. The result bundle carries langId.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.entities.enums.SyncSetting
import ru.garrimex.guitarsongs.core.model.SongRepository

class LanguageSyncTask(
    scope: Scope,
    dao:SongRepository,
    private val langId: Int
):
    SongSyncTask(scope, dao, false){
    override fun call(): IntentBundle {
        publishProgress(utils.loadingText())
        var errCode=0
        try{
            loadRemovedLangIds()
            errCode= processSystemSongs(langId)
            setAuthorList(dao.getAedsList())
            getResultCounts()[4]=0
            getResultCounts()[3]=0
        }catch (e:Exception){
            analytics.logException("DLT::runTask 00", e)
            errCode = 132
        }
        errCode=resolveStatus(errCode)
        if (errCode==E_OK){
            // From here on, this run no longer finds langId in removedLangIds.
            removedLangIds.remove(langId)
            errCode=syncAuthors(langId)
            errCode=resolveStatus(errCode)
        }
        if (errCode==E_OK){
            try{
                // Batches are requested until syncBunch returns a code other than E_OK. Code 7
                // ends the loop normally: it stores the last sync time and turns the status into
                // E_OK. Any other code ends the loop as an error.
                do {
                    errCode=syncBunch(langId)
                }while (errCode==E_OK)
                if (errCode==7){
                    dao.updateSyncSetting(SyncSetting.EServerSyncSongsTime, getLastSyncTime())
                    errCode=E_OK
                }
            }catch (e:Exception){
                analytics.logException("DLT::runTask 0", e)
                errCode = 115
            }
        }
        errCode=resolveStatus(errCode)
        if (errCode==E_OK){
            try{
                dao.setLangEnabled(langId, false)
                repository.isSongsLanguagesListDirty = true
                repository.isFtsTableStale = true
            }catch (e:Exception){
                analytics.logException("DLT::runTask 1", e)
                errCode = 118
            }
        }
        return buildResult(errCode).apply {
            setInt(BundleKey.LangId, langId)
        }
    }

    /**
     * Requests sync_authors with "l"=langId and applies a text reply through applyAuthors; a
     * server error returns its code, and any other result type returns 999.
     */
    private fun syncAuthors(langId: Int):Int{
        val url = getServletUrl("sync_authors", mapOf(
            "l" to langId))
        return when (val a=getServerResponse(url)){
            is ServerTask.TaskResult.StringResult ->{
                applyAuthors(a.responseText)
            }
            is ServerTask.TaskResult.ErrorResult -> {
                a.code
            }
            else -> 999
        }
    }
}
