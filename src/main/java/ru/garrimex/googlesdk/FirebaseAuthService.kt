/*
 * Wraps Firebase email and password authentication behind GoogleAuthManager and reports outcomes
 * to the registered AuthCallback observers. Sign-in and registration each start a Firebase task,
 * and its completion listener runs on the main thread through MainThreadExecutor. Sign-in results
 * reach observers through onSuccess, and registration results through onFinished. If FirebaseAuth
 * cannot be obtained, auth stays null, every call that uses it does nothing, and observers receive
 * no callback.
 */
package ru.garrimex.googlesdk

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import java.util.concurrent.Executor
import ru.garrimex.guitarsongs.core.DeviceEnvironment

class FirebaseAuthService : GoogleAuthManager {

    /**
     * Posts each command to a Handler on the main looper, so Task completion listeners and the
     * observer callbacks they trigger run on the UI thread.
     */
    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: java.lang.Runnable) {
            handler.post(command)
        }
    }

    /**
     * getInstance can throw when Firebase is not initialised; the exception is swallowed, and a
     * null auth marks the service as unavailable.
     */
    private val auth = try {
        FirebaseAuth.getInstance()
    } catch (e: Exception) {
        null
    }
    private var signedIn: Boolean = false
    /**
     * A plain list, so registering the same observer twice makes it receive every callback twice.
     */
    private val observers = mutableListOf<AuthCallback>()
    private val mainExecutor = MainThreadExecutor()

    override fun saveAccount(gsContext: DeviceEnvironment, email: String) {}

    override fun addListener(observer: AuthCallback) { observers.add(observer) }

    override fun removeListener(observer: AuthCallback) { observers.remove(observer) }

    /**
     * Reports only whether FirebaseAuth was obtained, not whether a user is logged in.
     */
    override fun isSignedIn(): Boolean = auth != null

    override fun hasCredentials(): Boolean = signedIn

    /**
     * Gives the current user's email address, or null when there is no auth or no current user.
     */
    override fun getToken(): String? = auth?.currentUser?.email

    override fun updateCredentials(email: String, password: String) {
        auth?.signInWithEmailAndPassword(email, password)?.addOnCompleteListener(
            mainExecutor,
            ::onSignInComplete,
        )
    }

    override fun saveCredentials(email: String, password: String) {
        auth?.createUserWithEmailAndPassword(email, password)?.addOnCompleteListener(
            mainExecutor,
        ) { task ->
            onRegisterComplete(email, task)
        }
    }

    override fun signOut() { auth?.signOut() }

    private fun notifyLogin(email: String, message: String) {
        observers.forEach { it.onSuccess(email, message) }
    }

    // An already registered address gets a password reset mail instead
    private fun onRegisterComplete(email: String, task: Task<AuthResult>) {
        when {
            // A collision means the address is already registered: the reset mail is sent without
            // waiting for its result, and observers are told of success with an empty message.
            !task.isSuccessful && task.exception is FirebaseAuthUserCollisionException -> {
                auth?.sendPasswordResetEmail(email)
                notifyResult(true, "")
            }
            // Other failures pass on the exception's localized message, or the literal text "null"
            // when there is none.
            !task.isSuccessful -> notifyResult(
                false,
                task.exception?.localizedMessage ?: "null",
            )
            else -> notifyResult(true, "")
        }
    }

    private fun notifyResult(isSuccess: Boolean, message: String) {
        observers.forEach { it.onFinished(isSuccess, message) }
    }

    private fun onSignInComplete(task: Task<AuthResult>) {
        when {
            // On failure the email argument is empty and the message carries the error. On success
            // the message is empty, and the non-null assertions throw if the result has no user or
            // no email.
            !task.isSuccessful -> notifyLogin("",
                task.exception?.localizedMessage ?: "null")
            else -> notifyLogin(task.result!!.user!!.email!!, "")
        }
    }
}
