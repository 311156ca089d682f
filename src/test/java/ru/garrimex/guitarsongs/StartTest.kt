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

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun launcherIntentReachesMainActivity() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(LaunchActivity::class.java, launch).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun drawerItemReachesRouter() {
        // A router that records the calls it gets, in place of the activity scope's one.
        val calls = mutableListOf<String>()
        val router = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MainRouter::class.java)) { _, method, _ ->
            calls.add(method.name)
            if (method.returnType == java.lang.Boolean.TYPE) false else null
        } as MainRouter
        loadKoinModules(module { scope<MainViewModel> { scoped { router } } })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawer = main.findViewById<RecyclerView>(ViewIds.drawerList)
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
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/song.txt"), "text/plain")
            .setClassName(app, LaunchActivity::class.java.name)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // openIntentData takes the data off the intent before it browses it.
        assertNull(launch.intent.data)
        assertNull(launch.supportFragmentManager.findFragmentByTag("CONFIRM_RESTORE_DB_DIALOG_TAG"))
    }
}
