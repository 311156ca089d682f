package ru.garrimex.guitarsongs.jobs

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.authorlist.AuthorListFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class BrowsingTest {

    @After
    fun stop() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun clickDrawer(main: MainActivity, row: Int) {
        val drawer = main.findViewById<RecyclerView>(ViewIds.drawerList)
        drawer.measure(0, 0)
        drawer.layout(0, 0, 600, 2000)
        drawer.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }

    @Test
    fun drawerSongsOpensAuthors() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        clickDrawer(main, 1)
        val fragment = main.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer)
        assertTrue(fragment is AuthorListFragment)
    }
}
