/*
 * Adapts a fixed number of pages to fragments, creating each one lazily through getItem and
 * collecting all add, remove and lifecycle changes into one shared FragmentTransaction that
 * finishUpdate commits. Live fragments and the saved states of destroyed pages sit in two lists
 * indexed by page position, padded with nulls as needed. setPrimaryItem moves the RESUMED state
 * and menu visibility to the selected fragment, caps the previous one at STARTED, records the
 * position and notifies the listener. saveState and restoreState write and read these lists as a
 * Bundle holding a "states" array and "f<index>" fragment entries.
 */
package ru.garrimex.guitarsongs.activities.base

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.garrimex.guitarsongs.activities.views.viewpager.BasePagerAdapter
import ru.garrimex.guitarsongs.activities.views.viewpager.CViewPager
import ru.garrimex.guitarsongs.core.analytics.AnalyticsTrackerImpl
import ru.garrimex.guitarsongs.core.analytics.logException

/**
 * Замена FragmentStatePagerAdapter
 */
abstract class FragmentStatePagerBase (
    protected val fragmentManager: FragmentManager,
    private val count: Int
    ) : BasePagerAdapter(), KoinComponent {

    /**
     * Called through notifyPageSelected each time setPrimaryItem switches to a different fragment,
     * never for a repeat call on the same one.
     */
    fun interface PageChangeListener{
        fun onPageSelected(position: Int)
    }

    private var pageListener:PageChangeListener? = null

    fun setPageListener(listener: PageChangeListener?) {
        pageListener = listener
    }

    /**
     * Shared by instantiateItem, destroyItem and setPrimaryItem. Whichever needs it first creates
     * it, and finishUpdate clears it after a successful commit, so one update pass ends up in one
     * commit.
     */
    protected var currentTransaction: FragmentTransaction? = null

    /**
     * Compared by identity in setPrimaryItem so that repeat calls for the same page change
     * nothing.
     */
    protected var currentFragment: Fragment? = null
        private set

    // -1 until a page has been selected
    var currentPosition:Int = -1
        private set

    /**
     * savedStates keeps the state of destroyed pages so a fresh fragment from getItem can resume
     * where the old one stopped. fragments keeps live instances and is set to null on destroy.
     */
    protected val savedStates: MutableList<Fragment.SavedState?> = mutableListOf()
    protected val fragments: MutableList<Fragment?> = mutableListOf()

    companion object{
        const val OFFSCREEN_LIMIT = 8
    }

    protected val analytics: AnalyticsTrackerImpl by inject()

    /**
     * Called only when fragments has no live instance at position. Any state saved for that
     * position is applied to the result before it is added.
     */
    abstract fun getItem(position: Int): Fragment

    override fun startUpdate(container: ViewGroup) {
    }

    protected open fun notifyPageSelected(container:CViewPager, position:Int){
        pageListener?.onPageSelected(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (fragments.size > position) {
            val f = fragments[position]
            if (f != null) {
                return f
            }
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }
        val fragment = getItem(position)
        if (savedStates.size > position) {
            val fss = savedStates[position]
            if (fss != null) {
                fragment.setInitialSavedState(fss)
            }
        }
        // Pads the list so the index is valid. For example, with size 2 and position 4, three
        // nulls are added (indices 2 to 4), then index 4 is overwritten.
        while (fragments.size <= position) {
            fragments.add(null)
        }
        fragment.setMenuVisibility(false)
        fragments[position] = fragment
        currentTransaction!!.add(container.getId(), fragment)
        // New pages are held at STARTED. Only setPrimaryItem raises a fragment to RESUMED.
        currentTransaction!!.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }
        while (savedStates.size <= position) {
            savedStates.add(null)
        }
        // State is captured before the removal is queued, so instantiateItem can restore this page
        // later. The next line relies on instantiateItem having already grown fragments to cover
        // position.
        savedStates[position] = fragmentManager.saveFragmentInstanceState(fragment)
        fragments[position] = null

        currentTransaction!!.remove(fragment)
    }

    override fun setPrimaryItem(container: CViewPager, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        val k = currentFragment
        if (fragment !== k) {
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction()
            }
            if (k != null) {
                k.setMenuVisibility(false)
                // The old primary is capped only if still added, since lifecycle limits apply to
                // fragments in the manager.
                if (k.isAdded) currentTransaction?.setMaxLifecycle(k,Lifecycle.State.STARTED)
            }
            fragment.setMenuVisibility(true)
            currentTransaction?.setMaxLifecycle(fragment,Lifecycle.State.RESUMED)

            currentFragment = fragment
            currentPosition = position
            // currentPosition is updated before the listener runs, so listeners can read it.
            notifyPageSelected(container, position)
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // With no pending transaction, nothing is committed or executed.
        val transaction = currentTransaction ?: return
        try {
            // Allowing state loss lets the commit go through even after the host's state has been
            // saved. Executing pending transactions right away creates fragment views before
            // isViewFromObject is asked. If the commit throws, the exception is logged and
            // currentTransaction stays set.
            transaction.commitAllowingStateLoss()
            currentTransaction = null
            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            analytics.logException("finishUpdate", e)
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return (obj as Fragment).view === view
    }

    override fun getCount(): Int {
        return count
    }

    /**
     * Returns null when there are no saved states and no added fragments. Otherwise "states" holds
     * one entry per position, nulls included, and each added live fragment is stored under "f"
     * plus its index, e.g. "f3".
     */
    override fun saveState(): Parcelable? {
        var state: Bundle? = null
        val n = savedStates.size
        if (n > 0) {
            state = Bundle()
            val fss: Array<Fragment.SavedState?> = savedStates.toTypedArray()
            state.putParcelableArray("states", fss)
        }
        for (i in fragments.indices ) {
            val f = fragments[i]
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = Bundle()
                }
                val key = "f$i"
                fragmentManager.putFragment(state, key, f)
            }
        }
        return state
    }

    @Suppress("DEPRECATION")
    override fun restoreState(parcelable: Parcelable?, loader: ClassLoader?) {
        if (parcelable != null) {
            val bundle = parcelable as Bundle
            bundle.setClassLoader(loader)
            // On API 33 and higher the typed getter is used. Older versions cast each element, and
            // any entry that is not a SavedState becomes null.
            val states = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                bundle.getParcelableArray("states",Fragment.SavedState::class.java)
            }else{
                bundle.getParcelableArray("states")?.map{it as? Fragment.SavedState}?.toTypedArray()
            }
            // Both lists are rebuilt from the bundle, so earlier contents are discarded.
            savedStates.clear()
            fragments.clear()
            if(states != null){
                for(it in states){
                    savedStates.add(it)
                }
            }
            val keys = bundle.keySet()
            for( key in keys){
                if(key.startsWith("f")){
                    // The text after "f" is the page index, e.g. "f12" gives 12. The fragments
                    // list is then padded up to that index.
                    val index = key.substring(1).toInt()
                    val f = fragmentManager.getFragment(bundle, key)
                    if (f != null) {
                        while (fragments.size <= index) {
                            fragments.add(null)
                        }
                        // Restored fragments start with their menu hidden until setPrimaryItem
                        // selects one.
                        f.setMenuVisibility(false)
                        fragments[index] = f
                    } else {
                        Log.w("BPA", "Bad fragment at key $key")
                    }
                }
            }
        }
    }
}
