/*
 * Screen listing the accords of one accord family, whose name travels in the fragment's argument
 * bundle. createArguments stores the name under BundleKey.Name. Later the name is read back lazily
 * from screenArgs and passed to the accord-list module to build the presenter, while the adapter
 * receives this fragment as its selection listener.
 */
package ru.garrimex.guitarsongs.activities.accordlist

import android.os.Bundle
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.utils.lazyValue

class AccordListFragment : BaseListFragment<Accord>(), SongsView {

    companion object ScreenArguments {
        fun createArguments(accordFamilyName: String): Bundle {
            val arguments = IntentBundle()
            arguments.setString(BundleKey.Name, accordFamilyName)
            return arguments.getBundle()
        }
    }

    /**
     * Read on first access and then reused. The key must match the one createArguments writes.
     */
    private val nameLazy = lazyValue {
        screenArgs.getString(BundleKey.Name)
    }
    private val accordFamilyName: String get() = nameLazy.value

    override val listLayoutId: Int = StringIds.accordList

    override val menuResId: Int = StringIds.accordMenu

    override fun createAdapter(dataSource: ItemList): AdapterView {
        return AccordListAdapter(requireContext(), dataSource, this)
    }

    /**
     * The family name is first resolved here, so the arguments must already be set when the
     * presenter is built.
     */
    override fun createPresenter(): ComposedPresenter {
        val accordsPresenter = mainPresenter.accordListModule.createAccordFamilyPresenter(accordFamilyName)
        return accordsPresenter
    }
}
