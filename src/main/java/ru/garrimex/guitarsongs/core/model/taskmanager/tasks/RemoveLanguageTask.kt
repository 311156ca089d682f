/*
 * Removes one language from local storage, publishing percentage progress through the repository's
 * callback. It then drops the language from the selected-languages list and marks the languages
 * list dirty. An exception anywhere leaves code 140, and the result carries langId.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.model.SongRepository

class RemoveLanguageTask(
    scope: Scope,
    dao: SongRepository,
    private val langId: Int,
):DaoTask(scope, dao){
    override fun call(): IntentBundle {
        val taskId=utils.deletingText()
        publishProgress(taskId)
        var errCode=140
        try {
            dao.removeLanguage(langId){
                publishProgress(taskId,it, false)
            }
            // Selected languages are held as strings, so langId 3 removes the entry "3".
            val s=repository.selectedLanguages(false).filter {
                it!=langId.toString()
            }
            repository.setSelectedLanguages(s)
            repository.isSongsLanguagesListDirty = true
            // The final 100% update is published only when every step above succeeded.
            publishProgress(taskId,100, false)
            errCode=E_OK
        }catch (e:Exception){
            // the initial error code is returned
        }
        return buildResult(errCode).apply {
            setInt(BundleKey.LangId, langId)
        }
    }
}
