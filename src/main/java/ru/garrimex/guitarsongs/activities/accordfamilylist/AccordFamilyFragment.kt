/*
 * Hosts the accord family list, tying its adapter to the accord presenter from the shared accord
 * list module.
 */
package ru.garrimex.guitarsongs.activities.accordfamilylist

import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter

class AccordFamilyFragment : BaseListFragment<String>() {

    /**
     * The fragment itself is passed as the selection listener, so selection callbacks come back
     * here.
     */
    override fun createAdapter(dataSource: ItemList): AdapterView {
        return AccordFamilyAdapter(requireContext(), dataSource, this)
    }

    override fun createPresenter(): ComposedPresenter {
        return mainPresenter.accordListModule.createAccordPresenter()
    }
}
