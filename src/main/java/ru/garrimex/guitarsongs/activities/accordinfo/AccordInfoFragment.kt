/*
 * Shows the details of a single chord with Compose, driven by an accord list view model.
 * createArgs puts the chord into the arguments, and onCreateView reads it back. It then sets the
 * query text and creates the view model, which it tells about the chord before composing
 * AccordInfoScreen. The instrument-choice menu item sends an event to the same view model.
 */
package ru.garrimex.guitarsongs.activities.accordinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getParcelable
import ru.garrimex.guitarsongs.core.bundle.setParcelable
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.wrapChord
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordListEvent
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordListViewModel
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordInfoScreen
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.screens.getMenuActionLabel

class AccordInfoFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so a menu click arriving before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: AccordListViewModel

    override val menuResId: Int = StringIds.accordMenu

    override fun onMenuItemClicked(item: MenuItem): Boolean {
        // The clicked item is matched by comparing each action's label id with the item id; an
        // unmatched id gives null and returns false, leaving the click unconsumed.
        val action = MenuAction.entries.firstOrNull { getMenuActionLabel(it) == item.itemId}
        return when (action) {
            MenuAction.ChooseInstrument -> {
                viewModel.handleEvent(AccordListEvent.ShowInstrumentDialog)
                true
            }
            else -> false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Sets the instrument choice before any view model exists, ahead of the menu click that
        // uses it.
        setSortOrder(MenuAction.ChooseInstrument, true)
        // The !! throws if the arguments were not built with createArgs, which is what stores
        // BundleKey.Chord.
        val wrappedChord = screenArgs.getParcelable(BundleKey.Chord)!!
        val chord =wrappedChord.entity as Chord
        setQuery(chord.format(true, false))

        viewModel = mainPresenter.accordListModule.createViewModel()
        // The chord is handed over once per view creation, before the screen is composed.
        viewModel.handleEvent(AccordListEvent.ViewCreated(chord))

        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the lifecycle of the view tree it is attached
            // to.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AccordInfoScreen(viewModel = viewModel)
            }
        }
    }

    companion object {
        /**
         * The chord is wrapped so onCreateView can read it back with getParcelable under
         * BundleKey.Chord.
         */
        fun createArgs(title: String, chord: Chord): Bundle {
            val args = IntentBundle()
            args.setString(BundleKey.Title, title)
            args.setParcelable(BundleKey.Chord, chord.wrapChord())
            return args.getBundle()
        }
    }
}
