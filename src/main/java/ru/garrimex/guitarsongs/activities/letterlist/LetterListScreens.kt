/*
 * Shows letter entries in a grid for one list type. newInstance writes the type into the fragment
 * arguments, and the type property reads it back lazily to create the presenter, so the fragment
 * has to be built through newInstance. The column count follows the screen width, and the adapter
 * is a LetterListAdapter that reports selections to this fragment. showError2 opens the song
 * options dialog on the main library tab.
 */
package ru.garrimex.guitarsongs.activities.letterlist

import android.os.Build
import android.os.Bundle
import androidx.appcompat.widget.SearchView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.activities.dialogs.SongOptionsDialog
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.dialogs.LibraryTab
import ru.garrimex.guitarsongs.core.screens.letters.LettersModule.ListType
import ru.garrimex.guitarsongs.core.screens.letters.LettersView
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.guitarsongs.core.utils.dpToPx
import ru.garrimex.platform.getScreenSize

@StabilityInferred(parameters = 0)
class LetterListScreens : BaseListFragment<Char>(),
    LettersView,
    SearchView.OnQueryTextListener {

    /**
     * Read on first access; the key must match the one written in newInstance.
     */
    private val type: ListType by lazyValue {
        val type1 = requireArguments().run {
            // From API 33 the typed getSerializable overload is used; older versions fall back to
            // the deprecated untyped call plus a safe cast.
            if (Build.VERSION.SDK_INT >= 33) {
                getSerializable("LLF_.T", ListType::class.java)
            } else {
                @Suppress("DEPRECATION")
                getSerializable("LLF_.T") as? ListType
            }
        }
        // Throws if the arguments lack the key or hold another type, for example when the fragment
        // was created without newInstance.
        type1!!
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        val screenWidth = this.screenWidth
        // One column per 70dp of screen width
        val letterWidth = requireContext().dpToPx(70f)
        // Int divided by Float gives a Float, which toInt truncates: a 1080 px screen with a
        // letter width of 175 px gives 1080 / 175 ≈ 6.17, so 6 columns.
        val columns = (screenWidth / letterWidth).toInt()
        return GridLayoutManager(activity, columns)
    }

    override fun createPresenter(): ComposedPresenter {
        return mainPresenter.lettersScreen.createPresenter(type)
    }

    override fun createAdapter(dataSource: ItemList): AdapterView {
        // This fragment is the selection listener for the letter cells.
        return LetterListAdapter(
            requireActivity(),
            dataSource,
            this
        )
    }

    override val listLayoutId: Int
        get() = StringIds.letterList

    override fun showError2(tag: String) {
        showDialog(tag, LibraryTab.Main)
    }

    private val screenWidth: Int
        get() = getScreenSize().x

    private fun showDialog(tag: String, mode: LibraryTab) {
        // Each call builds a new SongOptionsDialog for the given tab and shows it under the tag.
        showDialog(tag, SongOptionsDialog.newInstance(mode))
    }

    companion object {

        /**
         * The type is stored in the arguments Bundle, which survives fragment recreation, so a
         * restored fragment reads back the same list type.
         */
        fun newInstance(type: ListType): Fragment {
            val fragment = LetterListScreens()
            val args = Bundle()
            args.putSerializable("LLF_.T", type)
            fragment.arguments = args
            return fragment
        }

    }

}
