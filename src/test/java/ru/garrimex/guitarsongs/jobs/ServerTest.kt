package ru.garrimex.guitarsongs.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import ru.garrimex.guitarsongs.activities.main.AppRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.screens.main.AdGatedNavigator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.dbinit.DbInitActivity
import ru.garrimex.guitarsongs.activities.dbinit.DbInitFragment
import ru.garrimex.guitarsongs.activities.fragments.prefs.PrefsFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.model.SongsModel.InitState

@RunWith(RobolectricTestRunner::class)
class ServerTest {

    @After
    fun stop() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()
    private val model get() = GlobalContext.get().get<SongsModel>()
    private val settings get() = GlobalContext.get().get<AppSettings>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper while the database thread works, until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        idle()
    }

    /**
     * The main screen on an initialized database. The drawer's list screens belong to the
     * browsing jobs; here the router leaves the container empty and routes all else as the app's.
     */
    private fun startMain(): MainActivity {
        loadKoinModules(module {
            scope<MainViewModel> {
                scoped<MainRouter> {
                    object : MainRouter by AppRouter(AdGatedNavigator(get(), false)) {
                        override fun onCreate() {}
                        override fun onPause() {}
                        override fun onResume() {}
                        override fun onSearch() {}
                        override fun onRefresh() {}
                    }
                }
            }
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { model.getDbState().value == InitState.InitComplete }
        return main
    }

    /** Starts the activity the app started last, as the system would. */
    private fun <T : Activity> follow(type: Class<T>): T {
        val intent: Intent = shadowOf(app).nextStartedActivity!!
        assertEquals(type.name, intent.component?.className)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    private fun dialog(activity: AppCompatActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    // Jobs 2 and 3: an empty database leads through DbInitActivity to DbInitFragment, where
    // "my songs only" opens the main screen.
    @Test
    fun emptyDatabaseOffersMySongsOnly() {
        startMain()
        model.getDbState().set(InitState.DbIsEmpty)
        idle()
        follow(DbInitActivity::class.java)
        val action = follow(ActionActivity::class.java)
        assertTrue(action.currentFragment is DbInitFragment)
        action.findViewById<Button>(ViewIds.primaryButton).performClick()
        idle()
        assertEquals(InitState.MySongsOnly, model.getDbState().value)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    // Job 2: a failed database shows its error in DbInitActivity, which offers to clear it.
    @Test
    fun failedDatabaseShowsErrorAndClearDb() {
        startMain()
        model.getDbState().setError(ErrorCodeException(164))
        idle()
        val init = follow(DbInitActivity::class.java)
        assertTrue(init.findViewById<TextView>(ViewIds.status).text.isNotEmpty())
        assertEquals(View.VISIBLE, init.findViewById<View>(ViewIds.progress).visibility)
        init.findViewById<Button>(ViewIds.clearDbButton).performClick()
        idle()
        assertNotNull(dialog(init, "CDBA.CDCDT"))
    }

    // Job 33: syncing with an unreachable song server ends in an error message.
    @Test
    fun syncWithUnreachableServerShowsError() {
        val main = startMain()
        settings.songServerUrl = "http://localhost:9/"
        main.findViewById<View>(ViewIds.syncProgress).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertNotNull(ShadowToast.getTextOfLatestToast())
    }

    private fun openSettings(): PrefsFragment {
        val main = startMain()
        val drawer = main.findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.drawerList)
        drawer.measure(0, 0)
        drawer.layout(0, 0, 600, 2000)
        val rows = drawer.adapter!!.itemCount
        drawer.findViewHolderForAdapterPosition(rows - 2)!!.itemView.performClick()
        idle()
        return follow(ActionActivity::class.java).currentFragment as PrefsFragment
    }

    // Job 42: the drawer's Settings opens the settings screen with its sections.
    @Test
    fun settingsOpenFromTheDrawer() {
        assertTrue(openSettings().preferenceScreen.preferenceCount > 0)
    }

    // Job 43: settings open the information screen and invite a friend through a chooser.
    @Test
    fun infoScreenAndInviteFriend() {
        val prefs = openSettings()
        prefs.findPreference<androidx.preference.Preference>("EInfoScreen")!!.performClick()
        idle()
        assertTrue(follow(ActionActivity::class.java).currentFragment is ru.garrimex.guitarsongs.activities.general.InfoFragment)
        prefs.findPreference<androidx.preference.Preference>("EInviteFriend")!!.performClick()
        idle()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
    }

    // Job 44: back on the main screen asks to quit; confirming closes the app.
    @Test
    fun backAsksToQuit() {
        val main = startMain()
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        val quit = dialog(main, "QAA.QADT")!!
        (quit.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }
}
