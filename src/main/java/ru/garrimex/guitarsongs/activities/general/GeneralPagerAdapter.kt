/*
 * Supplies the four pages of the general tabs pager and their titles. Page order comes from the
 * TABS list, not from the Tab declaration order, so position 1 maps to EHistory and gets the
 * history title and a SaListFragment for SongsTab.History.
 */
package ru.garrimex.guitarsongs.activities.general

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.garrimex.guitarsongs.activities.base.FragmentStatePagerBase
import ru.garrimex.guitarsongs.activities.salist.SaListFragment
import ru.garrimex.guitarsongs.activities.userlist.UserListFragment
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab

internal class GeneralPagerAdapter(
    fragmentManager: FragmentManager, private val context: Context
) : FragmentStatePagerBase(fragmentManager, TABS.size) {
    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(
            when (TABS[position]) {
                Tab.EHistory -> ResourceIds.historyTitle
                Tab.ELastUpdatedSongs -> ResourceIds.lastUpdatedSongsTitle
                Tab.ETopUsers -> ResourceIds.topUsersTitle
                Tab.ETopSongs -> ResourceIds.topSongsTitle
            }
        )
    }

    override fun getItem(position: Int): Fragment {
        // Three tabs share SaListFragment with a different SongsTab, and top users get
        // UserListFragment. The when is exhaustive, so a new Tab needs a branch here and in
        // getPageTitle.
        return when (TABS[position]) {
            Tab.EHistory -> SaListFragment.newInstance(SongsTab.History)
            Tab.ELastUpdatedSongs -> SaListFragment.newInstance(SongsTab.LastUpdated)
            Tab.ETopUsers -> UserListFragment()
            Tab.ETopSongs -> SaListFragment.newInstance(SongsTab.TopSongs)
        }
    }

    enum class Tab {
        ELastUpdatedSongs, EHistory, ETopSongs, ETopUsers
    }
    companion object{
        private val TABS = listOf(Tab.ELastUpdatedSongs, Tab.EHistory, Tab.ETopSongs, Tab.ETopUsers)
    }

}
