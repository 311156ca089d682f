/*
 * Shows a list of FaqPresenter rows that the policy presenter from the general component supplies
 * and InfoItemAdapter draws. The fragment registers itself as the adapter's observer, so a tapped
 * tag comes back here and its link opens through openYoutube.
 */
package ru.garrimex.guitarsongs.activities.general

import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.activities.utils.openYoutube
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.FaqPresenter

class AboutScreen : BaseListFragment<FaqPresenter.Row>(), SongsView,InfoItemAdapter.Observer {
    override fun createAdapter(dataSource: ItemList): AdapterView {
        return InfoItemAdapter(
            requireActivity(), dataSource = dataSource,this
        )
    }

    override fun createPresenter(): ComposedPresenter {
        return mainPresenter.generalComponent.createPolicyPresenter()
    }

    /**
     * requireContext throws if the fragment is detached when this callback fires.
     */
    override fun onTagClick(link: String) {
        requireContext().openYoutube(link)
    }

}
