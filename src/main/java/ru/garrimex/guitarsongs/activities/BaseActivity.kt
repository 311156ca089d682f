/*
 * Base activity that injects settings and analytics, routes activity results through one
 * overridable hook and sets the window background from the chosen theme. Results from both
 * registered launchers and from legacy request codes reach onActivityResultHandled, where an OK
 * result whose extras carry NeedFinish finishes the activity and ends the process. wasRestored is
 * true only between a recreation for a configuration change and the next onResume:
 * onSaveInstanceState stores isChangingConfigurations under KICC and onCreate reads it back.
 * Disposables held in the list are disposed and dropped in onDestroy.
 */
package ru.garrimex.guitarsongs.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.BoolIds
import ru.garrimex.guitarsongs.activities.utils.DrawableCache
import ru.garrimex.guitarsongs.core.analytics.AnalyticsTrackerImpl
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.platform.ActivityLauncher
import ru.garrimex.platform.AppContextProvider
import ru.garrimex.platform.fromIntent
import kotlin.system.exitProcess

abstract class BaseActivity : AppCompatActivity(), ActivityLauncher, AppContextProvider, KoinComponent {
    protected val settingsModel: AppSettings by inject()
    protected val analyticsLogger: AnalyticsTrackerImpl by inject()

    /**
     * Returns the base context's resources instead of going through the activity's own resource
     * lookup.
     */
    override fun getResources(): Resources {
        return baseContext.resources
    }

    protected open val isWoodThemeEnabled :Boolean = false

    protected var wasRestored = false
        private set

    private val disposables = mutableListOf<Disposable>()
    /**
     * Shared with AdActivity, which resets it each time the ad container's visibility changes.
     */
    val applications: InsetsApplied = InsetsApplied()

    // ActivityResultLauncher для startActivityForResultCode
    private val startActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResultHandled(pendingRequestCode, result.resultCode, result.data)
        }

    // ActivityResultLauncher для launchIntentSender
    private val startIntentSenderLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            onActivityResultHandled(pendingRequestCode, result.resultCode, result.data)
        }
    /**
     * One slot for both launchers: it holds the code of the latest launch only, and both result
     * callbacks read it when the result arrives.
     */
    private var pendingRequestCode = 0

    protected open fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both checks must hold: a cancelled result, null data or a missing or false NeedFinish
        // flag leaves the activity running.
        if (resultCode == Activity.RESULT_OK && data?.fromIntent()?.getBoolean(BundleKey.NeedFinish) == true) {
            finish()
            // Exits right after finish, without waiting for the normal destroy sequence to
            // complete.
            exitProcess(0)
        }
    }


    /**
     * A screen an outside SDK starts with the activity's own call (HMS's resolution) answers here
     * under its request code; the launchers' results, above 0xFFFF, go to their callbacks.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode in 0..0xFFFF) onActivityResultHandled(requestCode, resultCode, data)
    }

    open fun startActivityForResultCode(intent: Intent, requestCode: Int) {
        // Stored before launch so the launcher's callback reports the result under this code.
        pendingRequestCode = requestCode
        startActivityLauncher.launch(intent)
    }
    private val context: Context? = null

    override fun launchIntentSender(request: IntentSenderRequest, requestCode: Int) {
        pendingRequestCode = requestCode
        startIntentSenderLauncher.launch(request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Example: a rotation saves KICC as true, so the recreated activity starts with
        // wasRestored true; a fresh start or a restore after process death reads false.
        wasRestored = savedInstanceState?.getBoolean(KICC) == true

    }



    override fun onDestroy() {
        super.onDestroy()
        disposables.forEach { it.dispose() }
        disposables.clear()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The content frame's rootView is the top of the window's hierarchy, so the background
        // covers the whole window.
        applyBackground(findViewById<View>(android.R.id.content).rootView)
    }

    override fun onResume() {
        super.onResume()
        // Cleared on the first resume, so only the first pass through onCreate and onStart after a
        // recreation sees it as true.
        wasRestored = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // True only when the save happens because of a configuration change; any other save stores
        // false.
        outState.putBoolean(KICC, isChangingConfigurations)
    }

    protected open fun applyBackground(v: View) {

        val design = settingsModel.appTheme
        // Wood becomes White only when isWoodThemeEnabled is true; otherwise Wood, like any theme
        // without its own branch, falls through to the cached drawable below.
        val theme = if (design == AppTheme.Wood && isWoodThemeEnabled) AppTheme.White else design

        when (theme) {
            AppTheme.Black -> v.setBackgroundResource(BoolIds.blackBackground)
            AppTheme.White -> v.setBackgroundResource(BoolIds.whiteBackground)
            AppTheme.Eink -> v.setBackgroundResource(BoolIds.einkBackground)
            else -> v.background = DrawableCache.Instance.getDrawable(this)
        }
    }

    override fun getContext(): Context? {
        return context
    }

    override fun getName(): String {
        // The name is the activity object's toString, unique per instance.
        return this@BaseActivity.toString()
    }

    companion object {
        private const val KICC: String = "KICC"
    }
}
