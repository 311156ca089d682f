/*
 * Implements CloudStorage on the Dropbox v2 API, with every operation going through one cached
 * client. getOrCreateClient builds that client from settings, using either a legacy token or an
 * OAuth credential. If neither is stored, it uses the credential left by the Auth flow that
 * startLogin begins. listFiles pages through a folder, and an invalid-token error clears the
 * stored auth so the next call starts over. Upload, download and delete force-unwrap the client,
 * so they need an authorized storage first.
 */
package ru.garrimex.dropbox

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.DbxException
import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.android.Auth
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.ListFolderResult
import java.util.Locale
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.io.ByteReader
import ru.garrimex.io.ResponseStream
import ru.garrimex.platform.toActivity

class DropboxStorage(private val gsContext: DeviceEnvironment, private val appPreferences: Settings) :
    CloudStorage {

    companion object DropboxStorageCompanion {
    }

    /**
     * Stays null until a build succeeds. Only listFiles resets it.
     */
    private var client: DbxClientV2? = null
    /**
     * Lazy, so the one config is shared by every client built here and by startLogin. Its client
     * identifier joins the device model and installer id.
     */
    private val requestConfig: DbxRequestConfig by lazy { buildRequestConfig() }

    private fun getOrCreateClient(): DbxClientV2? {
        // The client is cached after the first successful build and reused until listFiles clears
        // it after a listing rejected for an invalid access token.
        client?.let { return it }

        val authToken = appPreferences.oldDropboxToken
        val credentials = appPreferences.dropboxCredential
        var newClient: DbxClientV2? = null

        // A non-empty old token takes precedence over any stored or newly obtained credential.
        if (authToken.isNotEmpty()) {
            newClient = DbxClientV2(requestConfig, authToken)
        } else {
            val objCredential: DbxCredential? = if (credentials.isNotEmpty()) {
                try {
                    DbxCredential.Reader.readFully(credentials)
                } catch (e: Throwable) {
                    // A stored credential that can't be parsed is cleared, and no client is built.
                    appPreferences.dropboxCredential = ""
                    null
                }
            } else {
                // With no stored credential, the result of the last Auth flow is used, and its
                // string form is stored as the credential.
                val analyzedCred = Auth.getDbxCredential()
                if (analyzedCred != null) {
                    // Storing it means later builds take the stored-credential branch instead of
                    // asking Auth again.
                    appPreferences.dropboxCredential = analyzedCred.toString()
                }
                analyzedCred
            }

            if (objCredential != null) {
                newClient = DbxClientV2(requestConfig, objCredential)
            }
        }
        // A failed build leaves the cache empty, so the next call retries. Null is returned when
        // there is no token and no credential.
        if (newClient != null) {
            client = newClient
        }
        return newClient
    }

    private fun buildRequestConfig(): DbxRequestConfig {
        // This takes the device's default locale.
        val locale = Locale.getDefault()
        return DbxRequestConfig
            .newBuilder("${gsContext.deviceModel}-${gsContext.installerId}")
            .withUserLocaleFrom(locale)
            .build()
    }

    override fun isAuthorized(): Boolean {
        // True only means a token or credential is present, not that Dropbox still accepts it.
        return getOrCreateClient() != null
    }

    override fun listFiles(path: String): List<DropboxEntry> {

        // With no usable auth, the listing is empty rather than an error.
        var client = getOrCreateClient() ?: return emptyList()

        var result: ListFolderResult = try {
            client.files().listFolder(path)
        } catch (e: InvalidAccessTokenException) {
            // Clearing both stored values and the cache forces a fresh build on the next call. The
            // exception still reaches the caller.
            appPreferences.dropboxCredential = ""
            appPreferences.oldDropboxToken = ""
            this.client = null
            throw e
        }
        val files = mutableListOf<DropboxEntry>()

        // Each page is copied, then the cursor fetches the next one while hasMore holds. For
        // example, pages of 3 and 2 entries give 5 entries.
        while (true) {
            for (metadata in result.entries) {
                // Folders and other non-file metadata fail this cast and get size -1.
                val fileMetadata = metadata as? FileMetadata
                val fileSizeInBytes = fileMetadata?.size ?: -1L // Get file size with a fallback

                // Handle nullable properties to match the DropboxEntry constructor
                val path = metadata.pathLower ?: continue // Skip entries without a path
                val name = metadata.name

                files.add(
                    DropboxEntry(
                        name = name,
                        path = path,
                        size = fileSizeInBytes
                    )
                )
            }
            if (!result.hasMore) break
            // Any other DbxException from listing or continuing propagates unchanged.
            result = client.files().listFolderContinue(result.cursor)
        }
        return files
    }

    override fun getGsContext(): DeviceEnvironment {
        return gsContext
    }

    override fun uploadFile(filepath: String, inputStream: ByteReader): DropboxEntry {
        // Throws NullPointerException when not authorized, and ClassCastException if the reader is
        // not a ResponseStream.
        var client = getOrCreateClient()!!
        val metadata = client.files().upload(filepath).uploadAndFinish((inputStream as ResponseStream).inputStream) as FileMetadata
        return DropboxEntry(
            metadata.name,
            metadata.pathLower!!,
            metadata.size
        )
    }

    override fun downloadFile(entry: DropboxEntry): ResponseStream {
        var client = getOrCreateClient()!!
        // The returned stream reads the file body straight from the download response.
        val result = client.files().download(entry.path).inputStream
        return ResponseStream(result)
    }

    override fun deleteFile(entry: DropboxEntry) {
        var client = getOrCreateClient()!!
        // Deletes by the entry's lowercase path as returned by listing or upload.
        client.files().deleteV2(entry.path)
    }

    /**
     * The OAuth result is only read later by getOrCreateClient, and only when no old token or
     * stored credential exists.
     */
    fun startLogin(screen: NamedItem) {
        val act = screen.toActivity()
        // These cover metadata reads for listing, content reads for download, and content writes
        // for upload and deletion.
        val scopes = listOf(
            "files.metadata.read",
            "files.content.write",
            "files.content.read",
        )
        Auth.startOAuth2PKCE(act, act.getString(R.string.dropbox_app_key), requestConfig, scopes)
    }
}
