/*
 * Entry activity with no screen of its own that routes every fresh start. It counts starts and
 * stamps the install date, then a launch without data opens MainActivity directly. A URI whose
 * type is set and is not application/octet-stream is browsed through DirectoryInteractor, while an
 * octet-stream or untyped URI first goes through a three-button dialog. Each success path clears
 * the task for MainActivity and finishes; each failure shows the error and finishes. A recreation
 * with saved state only finishes.
 */
package ru.garrimex.guitarsongs.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import org.koin.android.ext.android.inject
import ru.garrimex.guitarsongs.activities.dialogs.AlertDialogFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.general.interactors.DirectoryInteractor
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.guitarsongs.core.utils.lazyValue

class LaunchActivity : ModelActivity() {

    /**
     * Resolved from screenController's scope on first use, which happens only after onCreate has
     * run super.
     */
    private val interactorInstance by lazyValue { screenController.scope.get<DirectoryInteractor>() }
    private val utilsInstance: Localizer by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state means the routing already ran in an earlier instance, so counters and
        // navigation are not repeated.
        if (savedInstanceState != null) {
            finish()
            return
        }
        // Every start counts for the main screen's prompts; the first one is the install date.
        settingsModel.appStartCount++
        if (settingsModel.installDate == 0) settingsModel.installDate = currentUnixTime()
        // A plain launch carries no data and goes straight to the main screen.
        if (intent.data == null) {
            openMainScreen()
            return
        }
        // Example: type "text/plain" opens the URI at once; "application/octet-stream" or a null
        // type shows the dialog.
        if (intent.type != "application/octet-stream" && intent.type != null) {
            openIntentData()
        } else {
            showRestoreDbDialog()
        }
    }

    /**
     * Left empty: this activity draws no theme background.
     */
    override fun applyBackground(v: View) {}

    /**
     * Left empty: no system bar styling is applied here.
     */
    override fun applySystemBarStyle() {}

    private fun openIntentData() {
        val data = intent.data ?: return
        // The data is cleared before subscribing, so any later call returns at the line above and
        // the URI is browsed at most once.
        intent.data = null

        // открываем intent с данными
        interactorInstance
            .browseDirectory(data.toString())
            .subscribe(
                {
                    val mainIntent = Intent(this, MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK replaces the whole task with MainActivity,
                    // so Back cannot return to this activity.
                    mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(mainIntent)
                    finish()
                }, { e ->
                    ScreenMessages.showError(
                        this@LaunchActivity,
                        utilsInstance, e,
                        false
                    )
                    // The activity finishes on failure too; the error display is the only result
                    // the user sees.
                    finish()
                })
    }

    private fun showRestoreDbDialog() {
        val dialog = AlertDialogFragment.newInstance(
            title = null,
            message = getString(ResourceIds.restoreDbMessage),
            negativeText = getString(ResourceIds.restoreDbNegative),
            positiveText = getString(ResourceIds.restoreDbPositive),
            neutralText = getString(ResourceIds.restoreDbNeutral),
            cancellable = false
        )
        dialog.show(supportFragmentManager, CONFIRM_RESTORE_DB_DIALOG_TAG)
        // Attached right after show; RestoreDbListener's callbacks decide what is done with the
        // URI.
        dialog.setSelectionListener(RestoreDbListener())
    }

    private inner class RestoreDbListener : ItemSelectionListener {
        override fun onItemAdded(view: ItemDialogView) {
            super.onItemAdded(view)
            // Takes the same path as a typed URI: browse it, then open the main screen.
            openIntentData()
        }

        override fun onItemRemoved(view: ItemDialogView) {
            // Changes the directory to the URI instead of browsing it; intent.data is still set
            // here because openIntentData, which clears it, has not run on this path.
            interactorInstance.changeDirectory(intent.data!!.toString())
                .subscribe(
                    {
                        val mainIntent = Intent(this@LaunchActivity, MainActivity::class.java)
                        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(mainIntent)
                        finish()
                    }
                ) { ex ->
                    ScreenMessages.showError(
                        this@LaunchActivity,
                        utilsInstance, ex,
                        false
                    )
                    finish()
                }
        }

        override fun onItemEdited(item: ItemDialogView) {
            // Only detaches this listener from the dialog; the activity neither navigates nor
            // finishes.
            item.setSelectionListener(null)
        }

        override fun onItemMoved(view: ItemDialogView) {
            super.onItemMoved(view)
            // Finishes without opening the main screen, so the URI is dropped.
            finish()
        }
    }
    private fun openMainScreen() {
        // Same task-clearing start as the other success paths.
        val mainIntent = Intent(this, MainActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainIntent)
        finish()
    }

    companion object {
        private const val CONFIRM_RESTORE_DB_DIALOG_TAG = "CONFIRM_RESTORE_DB_DIALOG_TAG"
    }

}
