package ru.garrimex.guitarsongs.activities.userlist

import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.core.entities.Sender
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter

/**
 * The top users page of the general tabs: one row per user with the user's song count.
 */
class UserListFragment : BaseListFragment<Sender>() {
    override fun createAdapter(dataSource: ItemList): AdapterView {
        return UserListAdapter(requireActivity(), dataSource, this)
    }

    override fun createPresenter(): ComposedPresenter {
        return mainPresenter.userListScreen.createPresenter()
    }
}
