/*
 * Turns Android's callback-based permission request into a suspend call. requestPermission asks
 * with request code 200 and suspends. The activity must forward onRequestPermissionsResult here,
 * which resumes the stored continuation with the grant result. Only one continuation is held, so a
 * newer request replaces the older one.
 */
package ru.garrimex.guitarsongs.platform

import android.Manifest
import android.content.pm.PackageManager
import kotlin.math.max
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.utils.PermissionType
import ru.garrimex.guitarsongs.core.utils.PermissionRequester as RuntimePermissionRequester
import ru.garrimex.guitarsongs.core.utils.audioPermission
import ru.garrimex.platform.toActivity

class PermissionRequester : RuntimePermissionRequester {
    private var continuation: CancellableContinuation<Boolean>? = null

    override suspend fun requestPermission(activity: NamedItem, permission: PermissionType): Boolean {
        val platformActivity = activity.toActivity()
        val permissions = arrayOf(PermissionMapper.toAndroidPermission(permission))
        platformActivity.requestPermissions(permissions, REQUEST_CODE_PERMISSION)

        // If the coroutine is cancelled first, a later resume is ignored.
        return suspendCancellableCoroutine { cont ->
            continuation = cont
        }
    }

    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        // Looks for the audio permission under either name, and max keeps whichever index was
        // found. If neither is found, both are -1 and the result is false. For example,
        // permissions [RECORD_AUDIO] with grantResults [PERMISSION_GRANTED] resumes with true.
        val index = max(
            permissions.indexOf(audioPermission()),
            permissions.indexOf(Manifest.permission.RECORD_AUDIO)
        )
        val result = index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED
        continuation?.resumeWith(Result.success(result))
    }

    companion object {
        const val REQUEST_CODE_PERMISSION = 200
    }
}
