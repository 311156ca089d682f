/*
 * Hosts the general tabs in a CViewPager whose GeneralPagerAdapter uses the child fragment
 * manager, so the pages are nested fragments of this one. The selected page survives recreation
 * through the saved bundle, and page changes reach this fragment only while its view exists.
 * onStart sets the query text to the tabs title.
 */
package ru.garrimex.guitarsongs.activities.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.FragmentStatePagerBase
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.activities.views.viewpager.CViewPager
import ru.garrimex.guitarsongs.core.ResourceIds

class TabsFragment : BaseFragment(), FragmentStatePagerBase.PageChangeListener {
    private var viewPager: CViewPager? = null
    private var adapter: GeneralPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val activity = requireContext()
        val view = inflater.inflate(LayoutIds.tabsFragmentLayout, container, false)
        // Falls back to page 0 without saved state. A fragment recreated while showing page 2 gets
        // 2 here and reopens on top songs.
        val position = savedInstanceState?.getInt(PAGE_POSITION_KEY, 0) ?: 0
        val createdAdapter = GeneralPagerAdapter(
            childFragmentManager, activity
        ).apply {
            setPageListener(this@TabsFragment)
        }
        adapter = createdAdapter
        viewPager = view.findViewById<CViewPager>(ViewIds.tabsViewPager).apply {
            adapter = createdAdapter
            currentItem = position
        }
        return view
    }

    override fun onDestroyView() {
        // Detaching the listener first stops the adapter from calling back into a fragment whose
        // view is gone.
        adapter?.setPageListener(null)
        adapter = null
        viewPager = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the position only while a view exists; otherwise nothing is stored and the next
        // creation starts at 0.
        if (adapter != null) outState.putInt(PAGE_POSITION_KEY, viewPager?.currentItem ?: 0)
    }

    override fun onPageSelected(
        position: Int
    ) {

    }

    override fun onStart() {
        super.onStart()
        setQuery(getString(ResourceIds.generalTabsTitle))
    }

    companion object {
        private const val PAGE_POSITION_KEY = "HTPF.EDP"
    }
}
