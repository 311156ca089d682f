/*
 * Shows one author's song list, or a tabbed pager for several authors, for a given SongsTab, and
 * tells an AuthorPresenter which author page is selected. onCreateView reads the tab, creates and
 * sets the presenter, and restores the author list and page from saved state or arguments. It then
 * wires an AuthorPagerAdapter into the pager before attaching the view. onSaveInstanceState writes
 * the same two keys back, and onDestroyView drops the pager and adapter and unhooks the page
 * listener.
 */
package ru.garrimex.guitarsongs.activities.salist

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.FragmentStatePagerBase
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.activities.views.viewpager.CViewPager
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setSerializable
import ru.garrimex.guitarsongs.core.entities.AuthorData
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab
import ru.garrimex.guitarsongs.core.screens.delegates.AuthorPresenter

class SaPagerFragment: BaseFragment(), FragmentStatePagerBase.PageChangeListener {

    override fun getName() = "SaPager"

    override val menuResId = StringIds.saPagerMenu

    /**
     * Casts the presenter set in onCreateView, and fails if it is not an AuthorPresenter.
     */
    private val saPagerPresenter get() = super.presenter as AuthorPresenter

    private var viewPager: CViewPager? = null

    private var pagerAdapter: AuthorPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val args = this.screenArgs.getBundle()
        val typeKey = BundleKey.SaListType.toString()
        val typeValue = if (Build.VERSION.SDK_INT >= 33) args.getSerializable(typeKey, SongsTab::class.java)
        else @Suppress("DEPRECATION") args.getSerializable(typeKey)
        // The tab argument is required; without it this throws NullPointerException.
        val type = (typeValue as? SongsTab)!!
        val pagerPresenter = mainPresenter.saListScreen.createTypePresenter(type)
        // The presenter is set before the pager is built, so page callbacks can reach
        // saPagerPresenter.
        setPresenter2(pagerPresenter)

        // A saved bundle without the key gives page 0; with no saved state the page comes from the
        // fragment arguments.
        val editDataPosition = savedInstanceState?.getInt("SaPF.EDP", 0)
            ?: UiUtils.getIntArgument(this, "SaPF.EDP")

        // The saved state takes priority over the fragment arguments
        val savedAuthors: ArrayList<AuthorData>? = if (savedInstanceState != null) {
            // A saved bundle may lack the author list, and then the arguments are used.
            // onSaveInstanceState writes it only while pagerAdapter is set.
            if (Build.VERSION.SDK_INT >= 33) savedInstanceState.getParcelableArrayList("SaPF.EAL", AuthorData::class.java)
            else @Suppress("DEPRECATION") savedInstanceState.getParcelableArrayList<AuthorData>("SaPF.EAL")
        } else null
        val authorData = savedAuthors ?: run {
            val arguments = requireArguments()
            // With no saved list, the arguments must hold the author list under this key or the !!
            // throws; createArguments writes only the tab, so callers add the list.
            if (Build.VERSION.SDK_INT >= 33) arguments.getParcelableArrayList("SaPF.EAL", AuthorData::class.java)!!
            else @Suppress("DEPRECATION") arguments.getParcelableArrayList<AuthorData>("SaPF.EAL")!!
        }
        val editAuthors = authorData.map { it.entity }

        // More than one author gets the tabbed layout and otherwise the single-page layout; both
        // must contain a CViewPager with ViewIds.pager.
        val layoutId = if (editAuthors.size > 1) LayoutIds.saPagerTabs else LayoutIds.saPagerSingle
        val view = inflater.inflate(layoutId, container, false)
        val adapter = AuthorPagerAdapter(childFragmentManager, editAuthors, type)
        adapter.setPageListener(this)
        this.pagerAdapter = adapter

        with(view.findViewById<CViewPager>(ViewIds.pager)){
            setAdapter(adapter)
            currentItem = editDataPosition
            viewPager = this
        }
        pagerPresenter.attachView(this)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // After onDestroyView clears pagerAdapter, nothing is saved, and a later restore falls
        // back to the arguments.
        this.pagerAdapter?.let { adapter ->
            outState.putParcelableArrayList("SaPF.EAL", ArrayList(adapter.authors.map { AuthorData(it) }))
            // The saved position lets onCreateView reopen the same page.
            outState.putInt("SaPF.EDP", adapter.currentPosition)
        }
    }

    override fun onPageSelected(position: Int) {
        // Throws if the adapter is gone or the position is outside the author list.
        saPagerPresenter.setAuthor(pagerAdapter?.authors?.get(position)!!)
    }

    override fun onDestroyView() {
        viewPager = null
        // Clearing the listener leaves the adapter with no reference back to this fragment.
        this.pagerAdapter?.setPageListener(null)
        this.pagerAdapter = null
        super.onDestroyView()
    }


    companion object {

        fun createArguments(type: SongsTab): Bundle{
            val bundle = IntentBundle()
            bundle.setSerializable(BundleKey.SaListType, type)
            return bundle.getBundle()
        }

    }

}
