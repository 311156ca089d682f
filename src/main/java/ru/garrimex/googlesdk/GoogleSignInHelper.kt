package ru.garrimex.googlesdk

import android.app.Activity
import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.bundle.setString

/**
 * A minimal helper to request User Credentials (Email).
 */
class GoogleSignInHelper(
    private val activity: Activity,
    private val callback: ResultCallback,
) : CoroutineScope by MainScope() {

    /**
     * Callback interface for Google Sign-In events.
     */
    interface ResultCallback {
        fun onResult(result: IntentBundle)
    }

    /**
     * Play Services is checked once, at construction, without prompting. If it is missing,
     * credentialManager stays null for this helper's lifetime, and isAvailable reports false.
     */
    private val credentialManager: CredentialManager? = if (!checkPlayServices(activity, false)) null else CredentialManager.Companion.create(activity)

    private fun createErrorResult(code: Int, message: String): IntentBundle {
        val intent = IntentBundle()
        intent.setInt(BundleKey.ErrorCode, code)
        intent.setString(BundleKey.Message, message)
        return intent
    }

    private fun createEmailResult(email: String): IntentBundle {
        val intent = IntentBundle()
        // ErrorCode 65535 goes with an email result. Every error path sets a different code.
        intent.setInt(BundleKey.ErrorCode, 65535)
        intent.setString(BundleKey.Email, email)
        return intent
    }

    private fun reportError(e: GetCredentialException) {
        // Cancellation reports code 1, so callers can tell a dismissed prompt from a failure.
        // Every other GetCredentialException reports 2002.
        val errorCode = if (e is GetCredentialCancellationException) 1 else 2002
        callback.onResult(createErrorResult(errorCode, e.localizedMessage ?: "Unknown error"))
    }

    /**
     * Processes the Credential Manager response and extracts the unique identifier (email/subject).
     */
    private fun processCredential(result: GetCredentialResponse) {
        val credential = result.credential
        // Codes: 2001 for a non-custom credential, 2002 for a custom credential of another type,
        // 2000 for a token that fails to parse. 2001 and 2002 share a message, so only the code
        // tells them apart.
        val resultData = if (credential is CustomCredential) {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                    // .id is the unique, stable identifier (usually email or subject ID)
                    createEmailResult(googleIdTokenCredential.id)
                } catch (e: GoogleIdTokenParsingException) {
                    createErrorResult(2000, e.localizedMessage ?: "Token parsing error")
                }
            } else {
                createErrorResult(2002, "Unknown credential type")
            }
        } else {
            createErrorResult(2001, "Unknown credential type")
        }
        callback.onResult(resultData)
    }

    fun isAvailable(): Boolean {
        return credentialManager != null
    }

    fun resolvePlayServices() {
        checkPlayServices(activity, true)
    }

    /**
     * Requests the user's verified email (Credential Manager API).
     */
    fun requestCredential() {
        val localCredentialManager = credentialManager ?: run {
            // Without Play Services, this reports -5 immediately and never launches the request.
            callback.onResult(createErrorResult(-5, "Google Services unavailable"))
            return
        }

        // 1. Define the specific option for Google
        val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
            // Set to 'false' to allow the user to select from *all* Google accounts available on the device.
            // Set to 'true' to restrict to only accounts they have used to sign in previously.
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(GoogleSignInCompanion.ServerWebClientId)
            .build()

        // 2. Build the request with that option
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        // 3. Trigger the flow (requires suspension/coroutine scope)
        launch {
            // This runs in MainScope, so the callback is invoked on the main thread once
            // getCredential returns or fails.
            try {
                val result = localCredentialManager.getCredential(
                    // Use an activity context prepared to show UI
                    context = activity,
                    request = request
                )
                processCredential(result)
            } catch (e: GetCredentialException) {
                reportError(e)
            }
        }
    }

    companion object GoogleSignInCompanion {
        internal const val ServerWebClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"

        fun checkPlayServices(activity: Activity, promptUserForResolution: Boolean): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)

            // Any status other than SUCCESS returns false. The resolution dialog is shown only
            // when prompting was requested and the error is user-resolvable.
            if (status != ConnectionResult.SUCCESS) {
                // If the user-resolvable error is present and promptUserForResolution is true,
                // show the dialog to resolve the error.
                if (promptUserForResolution && googleApiAvailability.isUserResolvableError(status)) {
                    val errorDialog = googleApiAvailability.getErrorDialog(
                        activity,
                        status,
                        12345, // Request Code for resolution
                    )
                    // getErrorDialog may return null, in which case nothing is shown and the
                    // result is still false.
                    errorDialog?.show()
                }
                return false
            }
            return true
        }

        fun isPlayServicesAvailable(context: Context): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // An exception from the status check becomes -1, which never equals SUCCESS, so this
            // returns false instead of throwing.
            val actualStatus = try {
                googleApiAvailability.isGooglePlayServicesAvailable(context)
            } catch (e: Exception) {
                // Catch rare exceptions during status check (e.g., context issues)
                -1
            }

            // Return true ONLY if the status is explicitly SUCCESS (0)
            return actualStatus == ConnectionResult.SUCCESS
        }
    }
}
