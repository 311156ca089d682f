/*
 * Turns a list of authors into pager pages, one per author and titled with its name, each holding
 * a SaListFragment for the given tab.
 */
package ru.garrimex.guitarsongs.activities.salist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.garrimex.guitarsongs.activities.base.FragmentStatePagerBase
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab

class AuthorPagerAdapter(
    fm: FragmentManager,
    val authors: List<GsAuthor>,
    private val type: SongsTab
): FragmentStatePagerBase(fm, authors.size) {

    override fun getPageTitle(position: Int): CharSequence {
        return authors[position].name
    }

    override fun getItem(position: Int): Fragment {
        val author = authors[position]
        val fr = SaListFragment()
        // newInstanceByAuthor returns only the argument Bundle, so it is set as the new fragment's
        // arguments here.
        fr.arguments = SaListFragment.newInstanceByAuthor(type, author.name)
        return fr
    }
}
