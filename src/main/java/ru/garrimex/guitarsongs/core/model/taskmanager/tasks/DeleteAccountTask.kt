/*
 * Asks the server to delete the account by posting to delete_account without parameters, then
 * passes the resulting code through resolveStatus into the task's result bundle.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.SongRepository

class DeleteAccountTask(scope: Scope, dao: SongRepository) : SongSyncTask(scope, dao, false) {

    private fun deleteAccount(): Int {

        try {

            val result = doPostRequest(getServletUrl("delete_account"), emptyList())

            // A text reply is parsed into a code, an error result yields its own code and any
            // other result gives 999; ErrorCodeException gives 173, and other exceptions
            // propagate.
            return when (result) {
                is ServerTask.TaskResult.StringResult -> {
                    parseServerResponse(result.responseText)
                }

                is ServerTask.TaskResult.ErrorResult -> {
                    result.code
                }

                else -> 999
            }
        } catch (e: ErrorCodeException) {
            return 173
        }
    }

    override fun call(): IntentBundle {

        publishProgress(utils.deleteAccountProgressText())
        val itemId = deleteAccount()
        return buildResult(resolveStatus(itemId))
    }
}
