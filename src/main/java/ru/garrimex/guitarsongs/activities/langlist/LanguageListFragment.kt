/*
 * Shows the language list screen. It takes its presenter from the main presenter's langListScreen
 * and builds a LangListAdapter with itself as the click observer. Action-button taps become
 * onLangClick calls on that presenter, carrying the row position.
 */
package ru.garrimex.guitarsongs.activities.langlist

import androidx.compose.runtime.internal.StabilityInferred
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.langlist.LangListPresenter
import ru.garrimex.guitarsongs.core.screens.langlist.LanguageListView

@StabilityInferred(parameters = 0)
class LanguageListFragment :
    BaseListFragment<GsLanguage>(),
    LanguageListView,
    LangListAdapter.OnItemClickListener {

    private val langListPresenter: LangListPresenter
        get() = presenter as LangListPresenter

    override fun createPresenter(): ComposedPresenter {
        return mainPresenter.langListScreen.createPresenter()
    }

    override fun onActionClick(position: Int) {
        langListPresenter.onLangClick(position)
    }

    override fun createAdapter(dataSource: ItemList): AdapterView {
        // This fragment is passed as the observer, so the adapter's action clicks come back to
        // onActionClick above.
        return LangListAdapter(requireActivity(), dataSource, this)
    }

    override fun scrollToPosition(position: Int) {
        // Redraws the row at the given position through notifyItemChanged; when there is no
        // current adapter, the safe call skips it.
        currentAdapter?.notifyItemChanged(position)
    }

}
