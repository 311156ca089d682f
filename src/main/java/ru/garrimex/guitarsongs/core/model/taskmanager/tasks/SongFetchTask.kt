/*
 * Fetches one song by numeric id and stores it, after first syncing system songs. Failures of the
 * two steps map to 132 and 119, and resolveStatus turns success into 1 after cancellation.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.model.SongRepository

class SongFetchTask(
    scope: Scope,
    dao: SongRepository,
    private val songId:Int
):BaseLangTask(scope, dao, false) {

    private var song: Guid?=null
    private fun loadSong():Int{
        // With no guid given, fetchSong sends songId as "i" when it is positive.
        val u=fetchSong("", songId)
        dao.syncSong(pendingItems, u,true)
        // song is set only after syncSong returns, so a failed fetch leaves it null and skips
        // getResult below.
        song=u.guid
        return E_OK
    }

    override fun call(): IntentBundle {
        publishProgress(utils.loadingText())
        var errCode=E_OK
        try{
            errCode= processSystemSongs(-1)
        }catch (e:Exception){
            analytics.logException("RSDT::runTask 00", e)
            errCode = 132
        }
        errCode=resolveStatus(errCode)
       if (errCode==E_OK){
           try{
               errCode=loadSong()
           }catch (e:Exception){
                analytics.logException("RSDT::runTask 0", e)
               errCode = 119
           }
       }
        errCode=resolveStatus(errCode)
        // The task cancels itself before handing the fetched guid to progressHandler.getResult.
        cancel()
        song?.run {
            progressHandler.getResult(this)
        }
        return buildResult(errCode)
    }
}
