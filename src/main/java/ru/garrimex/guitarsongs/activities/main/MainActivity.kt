/*
 * Hosts the main screen and its navigation drawer. It creates the drawer and menu presenters from
 * screenFactory.mainScreen, shows the presenter's list items in a SidePanelAdapter, and passes
 * drawer item picks back to the drawer presenter. An ActionBarDrawerToggle links the drawer to the
 * action bar button and adjusts the system bar appearance as the drawer moves. Back presses reach
 * handleBack through an OnBackPressedCallback. Presenter callbacks such as setQuery, onMenuAction
 * and onItemSelected each open a dialog under the tag they receive.
 */
package ru.garrimex.guitarsongs.activities.main

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.AttrIds
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.InsetsApplied
import ru.garrimex.guitarsongs.activities.ModelActivity
import ru.garrimex.guitarsongs.activities.applyActivityInsets
import ru.garrimex.guitarsongs.activities.applySystemInsetsPadding
import ru.garrimex.guitarsongs.activities.dialogs.DelegatingDialog
import ru.garrimex.guitarsongs.activities.dialogs.NewsDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.SupportDialog
import ru.garrimex.guitarsongs.activities.fragments.drawer.SidePanelAdapter
import ru.garrimex.guitarsongs.activities.fragments.drawer.toDrawerItems
import ru.garrimex.guitarsongs.activities.fslist.FileListFragment
import ru.garrimex.guitarsongs.core.GoogleSdkComponent
import ru.garrimex.guitarsongs.core.ads.AdsHost
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ErrorView
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainInputView
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainMenuRouter
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainPresenterContract
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainSongRouter
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainView
import ru.garrimex.guitarsongs.core.utils.hideKeyboard

@StabilityInferred(parameters = 0)
class MainActivity : ModelActivity(), AdsHost,
    ExtendedView,
    MainInputView,
    MainPresenterContract,
    ErrorView,
    MainMenuRouter,
    MainSongRouter,
    MainView {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerAdapter: SidePanelAdapter
    private lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Enabled from creation, so back presses are routed to handleBack instead of the default
     * dispatcher behavior.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val service = screenFactory.mainScreen
        // Only the drawer presenter is kept; the listener below captures it to report drawer
        // picks.
        val drawerPresent = service.createDrawerPresenter()
        service.createMenuPresenter()
        setContentView(LayoutIds.activityMain)
        drawerLayout = findViewById(ViewIds.drawerLayout)

        // Drawer rows report picks by PrimaryId, and the drawer presenter handles them.
        drawerAdapter = SidePanelAdapter(this, object : SidePanelAdapter.OnItemSelectedListener {
            override fun onItemSelected(id: ListItem.Primary.PrimaryId) {
                drawerPresent.onMenuItemSelected(id)
            }
        })
        val listView = findViewById<RecyclerView>(ViewIds.drawerList).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = drawerAdapter
        }
        // Pads the drawer list by the system insets so its rows stay clear of the system bars.
        listView!!.applySystemInsetsPadding(true, true, InsetsApplied())
        val drawerTypedValue = TypedValue()
        // The theme attribute resolves to a resource id, which the toggle uses as both its open
        // and its close content description.
        theme.resolveAttribute(AttrIds.drawerDescription, drawerTypedValue, true)
        val drawerIconResId = drawerTypedValue.resourceId
        drawerToggle =
            object :
                ActionBarDrawerToggle(this, drawerLayout, drawerIconResId, drawerIconResId) {
                override fun onDrawerOpened(drawerView: View) {
                    super.onDrawerOpened(drawerView)
                    val activity = this@MainActivity
                    // Hides the soft keyboard once the drawer is fully open.
                    activity.hideKeyboard()
                }
                override fun onDrawerStateChanged(newState: Int) {
                    super.onDrawerStateChanged(newState)
                    // With the Black theme, the system bar appearance is left as it is.
                    if (this@MainActivity.settingsModel.appTheme == AppTheme.Black) return
                    // Light system bars only while the drawer is fully closed
                    val lightTheme = if (newState == DrawerLayout.STATE_IDLE)
                        !this@MainActivity.drawerLayout.isDrawerOpen(listView)
                    else
                        false
                    this@MainActivity.insetsHelper.setAppearanceLight(lightTheme)
                }
            }
        // As a registered listener, the toggle animates its icon and runs the overrides above on
        // drawer events.
        drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        // From API 30, window content may extend into display cutout areas.
        if (Build.VERSION.SDK_INT >= 30) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        applyActivityInsets(false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after onCreate and state restore, so the toggle icon matches a drawer that was
        // restored open.
        drawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lets the toggle refresh its icon for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up button toggles the drawer: refreshList closes an open drawer, and openDrawer
        // opens a closed one.
        if (isDrawerOpen()) {
            refreshList()
        } else {
            openDrawer()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes home-button taps; other items get the default handling.
        return if (drawerToggle.onOptionsItemSelected(item)) {
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun showSongs(items: List<ListItem>) {
        // Converts the presenter's list items to drawer rows and redraws the whole list, since the
        // adapter receives a complete new item set.
        val result = toDrawerItems(items)
        drawerAdapter.setItems(result)
        drawerAdapter.notifyDataSetChanged()
    }

    override fun setQuery(tag: String) {
        val dialog = DelegatingDialog()
        showDialog(tag, dialog)
    }

    override fun onMenuAction(tag: String) {
        showDialog(tag, SupportDialog.newInstance())
    }

    override fun showErrorDialog() {
        // Marks the options menu as stale so it is rebuilt before it is next shown.
        invalidateOptionsMenu()
    }

    override fun hasSelection(): Boolean {
        // The result depends only on whether Google Play services are available.
        return GoogleSdkComponent.isGooglePlayAvailable()
    }

    override fun updateItem(id: ListItem.Primary.PrimaryId, justUpdateSelection: Boolean) {
        // With justUpdateSelection, only setSelectedId is called; otherwise selectItem runs, and
        // its effect is defined in SidePanelAdapter.
        if (justUpdateSelection) {
            drawerAdapter.setSelectedId(id)
        } else {
            drawerAdapter.selectItem(id)
        }
    }

    private fun openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override fun refreshList() {
        // Closes the start-edge drawer; handleBack and onSupportNavigateUp both rely on this.
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onItemSelected(newsItem: GsNews, tag: String) {
        showDialog(tag, NewsDialogFragment.newInstance(newsItem))
    }

    override fun handleBack() {
        // The order of checks decides the result. An open drawer is closed first. Then, for any
        // fragment other than a FileListFragment, the presenter is asked about QuitApp. Otherwise
        // the back stack is popped if it has entries, and the default handling runs only when
        // nothing else applies. For example, a FileListFragment with two back-stack entries pops
        // one entry. Any exception from these branches is caught and discarded.
        try {
            val fragment = currentFragment
            if (isDrawerOpen()) {
                refreshList()
            } else if (isNonListFragment(fragment)) {
                presenter.isFeatureAvailable(MenuAction.QuitApp)
            } else if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                super.handleBack()
            }
        } catch (ignored: Exception) {
        }
    }

    private fun isNonListFragment(fragment: Fragment?): Boolean {
        // True for any fragment that is not a FileListFragment, including null when no fragment is
        // current.
        return fragment !is FileListFragment
    }

    private fun isDrawerOpen(): Boolean {
        // Checks the start-edge drawer, the same one that openDrawer and refreshList act on.
        return drawerLayout.isDrawerOpen(GravityCompat.START)
    }

}
