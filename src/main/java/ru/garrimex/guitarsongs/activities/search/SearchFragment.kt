/*
 * Shows the list of search results for a search text, which is stored in the fragment arguments
 * under BundleKey.Title. The presenter comes from mainPresenter.searchPresenters using those
 * arguments, and the list uses a SearchAdapter with this fragment as its listener. The presenter
 * drives the screen through SearchScreenView: showLoading switches the adapter's loading footer,
 * and setQuery2 shows a toast. Icon taps come back through onActionClick and are passed on to the
 * presenter as position changes.
 */
package ru.garrimex.guitarsongs.activities.search

import android.os.Bundle
import androidx.fragment.app.Fragment
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.activities.salist.SaListFragment
import ru.garrimex.guitarsongs.activities.search.SearchAdapter.SearchListener
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.search.SearchPresenter
import ru.garrimex.guitarsongs.core.screens.search.SearchScreenView
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.platform.showToast

class SearchFragment :
    BaseListFragment<SongAuthor>(),
    SearchScreenView, SearchListener {

    /**
     * Use newInstance or createArguments so that the arguments carry the search text that getName
     * reads back.
     */
    companion object Factory {
        fun createArguments(searchText: String): Bundle {
            return IntentBundle().apply {
                setString(BundleKey.Title, searchText)
            }.getBundle()
        }

        fun newInstance(searchText: String): Fragment {
            return SearchFragment().apply {
                arguments = createArguments(searchText)
            }
        }
    }

    /**
     * The screen name is the search text itself.
     */
    override fun getName(): String = screenArgs.getString(BundleKey.Title)

    private val toolbarLayoutRes = StringIds.searchToolbar
    private val listLayoutRes = StringIds.searchList
    /**
     * The diff callback is created lazily, on the first read of diffCallback2, and is reused after
     * that. It is the same type that SaListFragment uses.
     */
    private val adapterFactory by lazyValue { createAdapterFactory() }

    /**
     * Does nothing if the current adapter is missing or is not a SearchAdapter.
     */
    override fun showLoading(isVisible: Boolean) {
        (currentAdapter as? SearchAdapter)?.setHasFooter(isVisible)
    }

    /**
     * Throws if the presenter from createPresenter is not a SearchPresenter.
     */
    private fun getSearchPresenter() = presenter as SearchPresenter

    override val menuResId: Int
        get() = listLayoutRes

    /**
     * Only icon taps made outside selection mode arrive here, because SearchAdapter handles the
     * others itself.
     */
    override fun onActionClick(position: Int) {
        getSearchPresenter().onPositionChanged(position)
    }

    override fun setQuery2(folderName: String) {
        // The folder name is formatted into the folderToast string and shown as a toast.
        val text = requireContext().getString(
            ResourceIds.folderToast, folderName
        )
        showToast(text)
    }

    /**
     * This fragment is passed as the SearchListener, which receives selection and icon-action
     * callbacks.
     */
    override fun createAdapter(dataSource: ItemList): AdapterView {
        return SearchAdapter(requireActivity(), dataSource, this)
    }

    override fun createPresenter(): ComposedPresenter {
        // The presenter is built from the same screenArgs that hold the search text.
        return mainPresenter.searchPresenters.create(screenArgs)
    }

    override val selectionMenuResId: Int
        get() = toolbarLayoutRes

    override val diffCallback2: DiffCallback?
        get() = adapterFactory

    private fun createAdapterFactory(): SaListFragment.SaListDiffCallback {
        return SaListFragment.SaListDiffCallback()
    }
}
