package ru.garrimex.guitarsongs.activities.views.viewpager

import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pager adapter whose primary item is set on the CViewPager that shows it.
 */
abstract class BasePagerAdapter : PagerAdapter() {

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) =
        setPrimaryItem(container as CViewPager, position, `object`)

    open fun setPrimaryItem(container: CViewPager, position: Int, `object`: Any) {
    }
}
