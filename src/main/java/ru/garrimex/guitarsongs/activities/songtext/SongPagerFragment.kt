/*
 * Hosts a CViewPager of song-text pages for a list of songs passed as guid pairs plus a start
 * position. onCreateView reads that data from the saved state if present, otherwise from the
 * arguments. It builds the presenter from that data, sizes the adapter from the presenter state's
 * guid list and attaches the view last. onSaveInstanceState writes the current guid list and page
 * back under the same keys, so a recreated fragment resumes on the same page.
 */
package ru.garrimex.guitarsongs.activities.songtext

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.activities.views.viewpager.CViewPager
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.bundle.setSAGuids
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.songtext.GuidListPresenterFactory
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextLoadView
import ru.garrimex.platform.fromBundle

class SongPagerFragment : BaseFragment(),
	SongTextLoadView {

	private val nameLazy = lazy { createPagerName() }

	private fun createPagerName(): String {
		return "SongPager"
	}

	private var viewPager: CViewPager? = null
	private var pagerAdapter: SongPagerAdapter? = null

	companion object {

		fun create(saList: List<SongAuthor>, position: Int): Bundle {
			val bundle = IntentBundle()
			bundle.setSAGuids(saList.map { it.toPair() })
			bundle.setInt(BundleKey.Position, position)
			return bundle.getBundle()
		}

	}

	/**
	 * Always asks for the next item; the pager itself decides what happens past the last page.
	 */
	override fun showNextPage() {
		viewPager?.let {
			it.canScrollHorizontally(1)
			it.setCurrentItem(it.currentItem + 1)
		}
	}

	override fun showPreviousPage() {
		// Moves back only when the pager can scroll left, so page 0 stays where it is.
		if (viewPager?.canScrollHorizontally(-1) == true) {
			viewPager!!.currentItem -= 1
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {

		// Saved state takes priority over arguments so the guid list written in
		// onSaveInstanceState survives recreation. The start page comes from the same bundle.
		val sourceBundle = savedInstanceState ?: requireArguments()
		val args = sourceBundle.fromBundle()
		val pos = args.getInt(BundleKey.Position, 0)

		// The page count comes from this factory's state.guidList size, not from the arguments
		// directly.
		val presenter = mainPresenter.createGuidListPresenterFactory(args)

		val p = presenter.createPresenter()
		setPresenter2(p)

		val view = inflater.inflate(LayoutIds.layoutLowerU, container, false)

		// Uses childFragmentManager, so the pages are child fragments of this fragment.
		pagerAdapter = SongPagerAdapter(childFragmentManager, presenter.state.guidList.size)
		val viewPager = view.findViewById<CViewPager>(ViewIds.viewLowerY1)!!
		viewPager.adapter = pagerAdapter
		viewPager.setCurrentItem(pos)
		viewPager.setProcessKeyEvents(false)

		this.viewPager = viewPager

		// Attached only after viewPager is assigned, so presenter calls such as showNextPage can
		// reach it.
		p.attachView(this)

		return view
	}

	/**
	 * Ignores the given song and recreates the whole activity.
	 */
	override fun setSong(sa: SongAuthor) {
		activity?.recreate()
	}

	override fun getName(): String {
		return nameLazy.value
	}

	override fun onDestroyView() {
		viewPager = null
		this.pagerAdapter = null
		super.onDestroyView()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// The guid list is read from the scope's current state, so changes made after creation are
		// saved; the position falls back to 0 when the adapter is gone, which happens after
		// onDestroyView.
		val state = mainPresenter.scopeComponent.scope
			.get<GuidListPresenterFactory.State>()
		val bundle = outState.fromBundle()
		bundle.setSAGuids(state.guidList)
		bundle.setInt(BundleKey.Position, pagerAdapter?.currentPosition ?: 0)
	}

}
