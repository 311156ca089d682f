/*
 * Collects the app's log files, copies them into a share folder and opens an email chooser with
 * them attached. sendLogs runs on the main dispatcher and calls loadLogFiles, which switches to
 * the IO dispatcher to copy the files and turn them into FileProvider content URIs. Those URIs are
 * then passed to launchEmailChooser. Any exception while loading is logged to analytics, and the
 * chooser still opens with no attachments.
 */
package ru.garrimex.guitarsongs.activities.engmenu

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import kotlinx.coroutines.withContext
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.analytics.AnalyticsTrackerImpl
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.logErrorArchiveFile
import ru.garrimex.guitarsongs.core.logErrorFile
import ru.garrimex.guitarsongs.core.logFile
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.utils.showToast
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileSystem
import ru.garrimex.io.FileUtils
import ru.garrimex.platform.AppDispatchers
import ru.garrimex.platform.toContext

class FeedbackSender(private val gsContext: DeviceEnvironment, private val appPreferences: AppSettings, private val analytics: AnalyticsTrackerImpl) {
    private suspend fun loadLogFiles(withDebugInfo: Boolean): ArrayList<Uri> {
        return withContext(AppDispatchers.ioDispatcher) {
            val context: Context = gsContext.toContext()
            val loadedFiles: ArrayList<Uri> = ArrayList()
            // The !! throws if the share child cannot be resolved; sendLogs catches that and sends
            // without files.
            val tempFolder: FileEntry = gsContext.getAsyncResult().resolveChild("share")!!
            tempFolder.canRead()
            // This authority has to match a FileProvider configured for the package, or
            // getUriForFile throws IllegalArgumentException.
            val authority = context.packageName + ".fileprovider"

            // Copies source over its same-named file in the share folder. A missing source, or a
            // copy that fails the final checks, gives null, and that file is left out of the
            // attachments.
            fun copyFile(source: FileEntry): FileSystem? {
                if (!source.exists()) return null
                val target: FileSystem = tempFolder.resolveChild(source.name) as FileSystem
                if (target.exists()) target.canWrite()
                FileUtils.copy(source, target)
                if (target.exists() && target.isReadOnly()) return target
                return null
            }

            debug(analytics.logger, "add log file...")
            // Attachments keep this order: main log, error log, error archive. If none of them is
            // found, the list is empty.
            copyFile(gsContext.logFile())?.let {
                val fileUri: Uri = FileProvider.getUriForFile(context, authority, it.file)
                loadedFiles.add(fileUri)
            }
            copyFile(gsContext.logErrorFile())?.let {
                val errorUri: Uri = FileProvider.getUriForFile(context, authority, it.file)
                loadedFiles.add(errorUri)
            }
            copyFile(gsContext.logErrorArchiveFile())?.let {
                val errorArchiveUri: Uri = FileProvider.getUriForFile(context, authority, it.file)
                loadedFiles.add(errorArchiveUri)
            }
            return@withContext loadedFiles
        }
    }

    private fun launchEmailChooser(activity: Activity, files: List<Uri>, bodyText: String) {
        val subject = "GuitarSongs %s".format("8.7.2 rus")
        // The device description is placed before the caller's text in the message body.
        val deviceInfo = gsContext.describe(appPreferences)
        try {
            val intentBuilder = ShareCompat.IntentBuilder(activity)
                .setType("message/rfc822")
                .setSubject(subject)
                .setEmailTo(arrayOf("support@mail.example"))
                .setText("$deviceInfo\n$bodyText\n\n")
                .setChooserTitle(activity.getString(ResourceIds.send_logs_title))
            for (file: Uri in files) {
                intentBuilder.addStream(file)
            }
            intentBuilder.startChooser()
        } catch (ignored: ActivityNotFoundException) {
            // Shown when no app on the device can handle the share intent.
            activity.showToast("Unable to send feedback")
        }
    }

    suspend fun sendLogs(activity: Activity, extraText: String = "", withDebugInfo: Boolean = false) {
        withContext(AppDispatchers.mainDispatcher) {
            debug(analytics.logger, "Start sending logs...")
            // Exceptions from the IO work are rethrown here on the main dispatcher and replaced by
            // an empty list.
            val logFiles: List<Uri> = try {
                loadLogFiles(withDebugInfo)
            } catch (e: Exception) {
                analytics.logException("CSSA2", e)
                ArrayList()
            }
            launchEmailChooser(activity, logFiles, extraText)
        }
    }
}
