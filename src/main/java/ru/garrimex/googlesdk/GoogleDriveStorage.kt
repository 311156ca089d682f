/*
 * Provides backup storage in the user's Google Drive, limited to files the app itself creates or
 * opens. Access comes from the Identity authorization client. requestPage asks for the scope and
 * then either builds the Drive client at once or launches a consent screen, whose result intent
 * must later be passed to saveFile. Both paths end in createDriveService, which stores the client
 * in drive and reports to the one pending ResultCallback. The file methods make blocking Drive
 * calls and assert that drive is set, so they need a finished authorization and must run off the
 * main thread. listFiles also caches the listing that resolveFileId falls back on.
 */
package ru.garrimex.googlesdk

import androidx.activity.result.IntentSenderRequest
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.google.api.client.http.InputStreamContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.auth.http.HttpCredentialsAdapter
import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.GoogleCredentials
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.io.ByteReader
import ru.garrimex.io.ResponseStream
import ru.garrimex.platform.IBaseActivity
import ru.garrimex.platform.toActivity

class GoogleDriveStorage(
    private val gsContext: DeviceEnvironment,
    private val analytics: AnalyticsLogger,
) : GoogleSdkService, CoroutineScope {

    private var drive: Drive? = null
    private var callback: GoogleSdkService.ResultCallback? = null

    /**
     * Coroutines launched here run on the main dispatcher of MainScope, which the class also
     * exposes as its own CoroutineScope context.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * The OAuth scope requested by requestPage; saveFile checks it against the granted scopes
     * before building the client.
     */
    private val driveScope = "https://www.googleapis.com/auth/drive.file"

    /**
     * Holds the most recent result of listFiles, replaced whole on each listing; resolveFileId
     * searches it by name.
     */
    private val entries: MutableList<GoogleDriveEntry> = mutableListOf()

    override fun getAccount(): DeviceEnvironment = gsContext

    override fun isReady(): Boolean = drive != null

    override fun connect(screen: NamedItem) {
        val activity = screen.toActivity()
        val credentialRequest = ClearCredentialStateRequest()

        // Runs in a coroutine because clearCredentialState suspends. The Drive client is dropped
        // first, so isReady turns false before the stored credential state is cleared.
        launch {
            drive = null
            val manager = CredentialManager.create(activity)
            manager.clearCredentialState(credentialRequest)
        }
    }

    override fun requestPage(screen: NamedItem, requestCode: Int, callback: GoogleSdkService.ResultCallback) {
        val activity = screen.toActivity()
        // Stored before the request is launched, so that saveFile can report to it when the
        // consent result comes back through the activity.
        this.callback = callback
        val authorizationRequest = AuthorizationRequest.builder()
            .setRequestedScopes(listOf(Scope(driveScope)))
            .build()
        launch {
            try {
                val result = Identity.getAuthorizationClient(activity)
                    .authorize(authorizationRequest).await()
                // A resolution means the user must confirm access. The pending intent is launched
                // through the host activity with requestCode, and the flow continues in saveFile.
                // Without a resolution the token is already granted, and the client is built at
                // once.
                if (result.hasResolution()) {
                    val pendingIntent = result.pendingIntent!!

                    this@GoogleDriveStorage.callback = callback
                    val senderRequest = IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                    // The activity must implement IBaseActivity; a failed cast is caught below and
                    // reported as false.
                    val launcher = activity as IBaseActivity
                    launcher.launchIntentSender(senderRequest, requestCode)
                } else {
                    callback.onComplete(createDriveService(result))
                }
            } catch (ex: Exception) {
                // Any failure, including a refused authorization or a failed cast, is logged under
                // the AGDS tag and reported as false.
                analytics.logException("AGDS",ex)
                callback.onComplete(false)
            }
        }
    }

    override fun saveFile(screen: NamedItem, data: IntentBundle) {
        // When there is no result intent, the method returns without calling or clearing the
        // pending callback.
        val intent = data.intent ?: return
        val activity = screen.toActivity()
        // If the result cannot be read, the callback gets false and is then cleared, so it fires
        // at most once.
        val result = try {
            Identity.getAuthorizationClient(activity)
                .getAuthorizationResultFromIntent(intent)
        } catch (ex: Exception) {
            analytics.logException("AGDS", ex)
            callback?.onComplete(false)
            callback = null
            return
        }
        // The && short-circuits, so when the drive scope was not granted, drive is left unchanged
        // and the callback gets false.
        val success = result.grantedScopes.contains(driveScope) &&
                createDriveService(result)

        callback?.onComplete(success)
        callback = null
    }

    private fun createDriveService(result: AuthorizationResult) : Boolean {
        val accessToken = result.accessToken
        // Without a token the client is cleared as well, so isReady reports false.
        if (accessToken == null) {
            drive = null
            return false
        }

        val appName = account.packageName
        // The token carries no expiry time. HttpCredentialsAdapter adds it as the authorization
        // header of every Drive request.
        val token = AccessToken(accessToken, null)
        val credentials = GoogleCredentials
            .create(token).createScoped(setOf(driveScope))

        drive = Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            HttpCredentialsAdapter(credentials)
        ).setApplicationName(appName).build()
        return true
    }

    override fun listFiles(fileId: String): List<GoogleDriveEntry> {
        val services = drive!!

        // Lists the files in the user's drive space; under the drive.file scope these are the
        // files the app can reach.
        val driveFiles = services.files().list()
            .setSpaces("drive")
            .execute()

        val result: MutableList<GoogleDriveEntry> = mutableListOf()
        for (file in driveFiles.files) {
            // Makes one extra request per file to fetch the fields that the entry needs, so a
            // listing of n files costs n + 1 calls.
            val driveFile = drive!!.files().get(file.id).setFields(
                "id,name,size,modifiedTime"
            ).execute()
            result.add(GoogleDriveEntry(
                fileId = driveFile.id,
                name = driveFile.name,
                size = driveFile.getSize(),
            ))
        }
        // The cache is replaced only after every file has been fetched, so an exception partway
        // through leaves the previous listing in place.
        entries.clear()
        entries.addAll(result)
        return result
    }

    override fun deleteFile(entry: GoogleDriveEntry) {
        val fileId = resolveFileId(entry)
        drive!!.files().delete(fileId).execute()
    }

    // Falls back to the last listing when the entry carries no file id
    private fun resolveFileId(entry: GoogleDriveEntry): String {
        // For example, an entry with an empty id and the name "songs.bak" takes the id of the
        // first cached entry with that name; with no match, an empty id is passed on to Drive.
        if (entry.fileId.isNotEmpty()) return entry.fileId
        return entries.firstOrNull { it.name == entry.name }?.fileId ?: ""
    }

    override fun openFile(name: String, inputStream: ByteReader): GoogleDriveEntry {
        // Slashes are stripped from the name, so "a/b" becomes "ab".
        val metadata = File().setName(name.replace("/", ""))
        // The reader must be a ResponseStream, or the cast throws; its stream is uploaded with the
        // media type "gs/backup".
        val content = InputStreamContent(
            "gs/backup", (inputStream as ResponseStream).inputStream,
        )
        // Creates the file first, then uploads the content into it
        var driveFile = drive!!.files().create(metadata).execute()
        // Only the listed fields are filled in on the returned file, and the size reflects the
        // uploaded content.
        driveFile = drive!!.files().update(driveFile.id, metadata, content)
            .setFields("id,name,size").execute()
        val entry = GoogleDriveEntry(
            driveFile.id, driveFile.name, driveFile.size.toLong(),
        )
        return entry
    }

    override fun readFile(entry: GoogleDriveEntry): ResponseStream {
        // Resolves the id the same way deleteFile does; the media stream is returned unread for
        // the caller to consume.
        val fileId = resolveFileId(entry)
        val services = drive!!
        return ResponseStream(
            services.files().get(fileId)
                .executeMediaAsInputStream()!!
        )
    }
}
