/*
 * Starts the app's activities in Robolectric with the real application, so the app's Koin setup
 * runs. stopKoin after each test clears the global context for the next test. The tests cover: the
 * launcher path to MainActivity, a drawer click reaching a recording MainRouter, a file URI given
 * to LaunchActivity, the news task on a second start, and recovery from a database newer than the
 * app. waitFor polls the main looper for work that finishes on other threads.
 */
package ru.garrimex.guitarsongs

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.garrimex.guitarsongs.activities.LaunchActivity
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import ru.garrimex.guitarsongs.activities.dbinit.DbInitActivity
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun launcherIntentReachesMainActivity() {
        val app = RuntimeEnvironment.getApplication()
        // The intent comes from the manifest's launcher entry, and the !! fails the test if none
        // is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(LaunchActivity::class.java, launch).setup()
        // LaunchActivity forwards at once, so the first intent in the shadow application's
        // started-activity queue must target MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun drawerItemReachesRouter() {
        // A router that records the calls it gets, in place of the activity scope's one.
        val calls = mutableListOf<String>()
        // A dynamic proxy records each method name. It returns false for boolean methods and null
        // for the rest, which covers void and object returns.
        val router = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MainRouter::class.java)) { _, method, _ ->
            calls.add(method.name)
            if (method.returnType == java.lang.Boolean.TYPE) false else null
        } as MainRouter
        // The override is loaded before the activity is built, so the activity's MainViewModel
        // scope resolves this router.
        loadKoinModules(module { scope<MainViewModel> { scoped { router } } })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawer = main.findViewById<RecyclerView>(ViewIds.drawerList)
        // Measuring and laying out by hand makes the RecyclerView bind its rows. Without this,
        // findViewHolderForAdapterPosition returns null. A height of 2000 leaves room for the
        // third row.
        drawer.measure(0, 0)
        drawer.layout(0, 0, 600, 2000)
        // Rows: header, then Songs; the third row is Favourites on a fresh install.
        drawer.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // MainMenuPresenter routes Favourites through AuthorListEvents.onPause.
        assertEquals("onPause", calls.last { it != "openScreen" && it != "openScreenWithAnimation" })
    }

    @Test
    fun fileUriTakesTheOpenDataPath() {
        val app = RuntimeEnvironment.getApplication()
        // The explicit class name sends the intent to LaunchActivity without resolving it.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/song.txt"), "text/plain")
            .setClassName(app, LaunchActivity::class.java.name)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // openIntentData takes the data off the intent before it browses it.
        assertNull(launch.intent.data)
        // The tag is the restore-database confirmation, which a plain text file must not raise.
        assertNull(launch.supportFragmentManager.findFragmentByTag("CONFIRM_RESTORE_DB_DIALOG_TAG"))
    }

    /**
     * Tries 200 times with 50 ms pauses, about 10 s. The final assertTrue turns a timeout into a
     * failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    // A second start on an installed database asks for the news (TaskFactory's GetNewsTask); the
    // unreachable server's failure stamps the date, so the next check waits a day.
    @Test
    fun secondStartRunsTheNewsTask() {
        // The first start installs the database, and waiting for InitComplete ensures the second
        // start finds it installed.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val model = GlobalContext.get().get<SongsModel>()
        waitFor { model.getDbState().value == SongsModel.InitState.InitComplete }
        val settings = GlobalContext.get().get<AppSettings>()
        // The URL is set only after installation, so only the second start's news request uses it.
        settings.songServerUrl = "http://localhost:9/"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A non-zero newsDialogDate shows that the task ran and recorded its failure.
        waitFor { settings.newsDialogDate != 0 }
    }

    // A database newer than the app shows the db-init error; clearing it removes the files, and the
    // next start in the same process opens the main screen.
    @Test
    fun newerDatabaseShowsErrorAndClearRemovesIt() {
        val app = RuntimeEnvironment.getApplication()
        // mkdirs is needed because the databases folder may not exist before any start.
        val db = app.getDatabasePath("songs.db").apply { parentFile!!.mkdirs() }
        // The bundled asset is gzip data, and it is written into place before the app starts so
        // the app finds an installed database.
        GZIPInputStream(app.assets.open("songs.zip")).use { input -> db.outputStream().use { input.copyTo(it) } }
        SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READWRITE).use {
            // Row 1 of GS_SETTING is given the value 99, which the start must treat as a version
            // newer than the app.
            it.execSQL("UPDATE GS_SETTING SET val = 99 WHERE _id = 1")
        }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // peekNextStartedActivity leaves the intent in the queue, so the next line can take it and
        // build DbInitActivity from it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val init = Robolectric.buildActivity(DbInitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(init.findViewById<TextView>(ViewIds.status).text.isNotEmpty())
        // The error shows both buttons, and no progress.
        assertEquals(listOf(true, true, false), listOf(ViewIds.reloadButton, ViewIds.clearDbButton, ViewIds.panel).map { init.findViewById<android.view.View>(it).isShown })
        init.findViewById<android.view.View>(ViewIds.clearDbButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The clear button opens this confirmation dialog, and its positive button starts the
        // clearing.
        val confirm = init.supportFragmentManager.findFragmentByTag("CDBA.CDCDT") as androidx.fragment.app.DialogFragment
        (confirm.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast marks the end of clearing.
        waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        // The newer database is gone; the next start installs the bundled one afresh.
        val version = if (!db.exists()) 0 else SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { d ->
            d.rawQuery("SELECT val FROM GS_SETTING WHERE _id = 1", null).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        }
        // A missing file or a missing row counts as version 0.
        assertTrue(version != 99)
        // Drains the started-activity queue, so the final check sees only what the next start
        // launches.
        while (shadowOf(app).nextStartedActivity != null) Unit
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { GlobalContext.get().get<SongsModel>().getDbState().value == SongsModel.InitState.InitComplete }
        // Nothing is started, meaning no redirect to DbInitActivity.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
