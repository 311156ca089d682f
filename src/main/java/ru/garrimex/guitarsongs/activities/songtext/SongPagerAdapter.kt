/*
 * Serves SongTextFragment pages so that only the selected page is created with controls and its
 * neighbours without them. When a page is selected whose fragment lacks controls, the adapter
 * builds a replacement and swaps it in through a fragment transaction. It also swaps out
 * neighbours that still have controls. The fragments and savedStates lists stay indexed by page
 * position throughout.
 */
package ru.garrimex.guitarsongs.activities.songtext

import androidx.fragment.app.FragmentManager
import ru.garrimex.guitarsongs.activities.base.FragmentStatePagerBase
import ru.garrimex.guitarsongs.activities.views.viewpager.CViewPager

class SongPagerAdapter(fm: FragmentManager, count: Int) :
	FragmentStatePagerBase(fm, count) {

	// Puts the new fragment in place of the old one at the old fragment's position.
	private fun swapPage(
		pager: CViewPager,
		oldFragment: SongTextFragment,
		newFragment: SongTextFragment
	) {

		// Opens an update on the pager and, if none is pending, a transaction; finishUpdate below
		// closes it.
		startUpdate(pager)

		if (currentTransaction == null) {
			@Suppress("DEPRECATION")
			currentTransaction = fragmentManager.beginTransaction()
		}

		val pos = oldFragment.position
		// Pads savedStates so index pos exists, then clears it so the new fragment does not
		// restore the removed fragment's state.
		while (savedStates.size <= pos) {
			savedStates.add(null)
		}
		savedStates[pos] = null
		fragments[pos] = null
		currentTransaction!!.remove(oldFragment)

		while (fragments.size <= pos) {
			fragments.add(null)
		}
		fragments[pos] = newFragment

		currentTransaction!!.add(pager.id, newFragment)

		finishUpdate(pager)

		pager.replaceFragment(oldFragment, newFragment)

	}

	override fun notifyPageSelected(container: CViewPager, position: Int) {
		// Does nothing when there is no current fragment.
		val f = currentFragment as SongTextFragment? ?: return
		return if (f.hasControl) {
			super@SongPagerAdapter.notifyPageSelected(container, position)
		} else {

			// The swaps run between this finishUpdate and the startUpdate at the end, each inside
			// its own update.
			finishUpdate(container)

			val factory = SongTextFragment.FragmentFactory

			// The current page is recreated with controls, its neighbours without them.
			swapPage(container, f, factory.newInstance(currentPosition, true))

			// For example, selecting page 3 of 5 recreates page 3 with controls, then replaces
			// page 2 or page 4 only where it still has controls.
			if (currentPosition > 0) {
				val h = fragments[currentPosition - 1] as SongTextFragment
				if (h.hasControl) {
					swapPage(
						container,
						h,
						factory.newInstance(currentPosition - 1, false)
					)
				}
			}

			if (currentPosition < fragments.size - 1) {
				val h = fragments[currentPosition + 1] as SongTextFragment
				if (h.hasControl) {
					swapPage(
						container,
						h,
						factory.newInstance(currentPosition + 1, false)
					)
				}
			}

			@Suppress("DEPRECATION")
			startUpdate(container)

		}
	}

	/**
	 * Only the page at currentPosition gets controls, matching the swaps done in
	 * notifyPageSelected.
	 */
	override fun getItem(position: Int): SongTextFragment {
		return if (currentPosition == position) {
			SongTextFragment.FragmentFactory.newInstance(position, true)
		} else {
			SongTextFragment.FragmentFactory.newInstance(position, false)
		}
	}

}
