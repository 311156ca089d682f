/*
 * Shows the key-binding settings as a list. onCreateView gets the DPadSettings presenter from the
 * main presenter's settings and attaches a RecyclerView backed by one SongAdapter. The presenter
 * then pushes rows through showItems and opens an edit dialog through showItem. Row clicks go back
 * to the presenter by position, and formatTitle turns a key code and a double-press flag into a
 * label.
 */
package ru.garrimex.guitarsongs.activities.general

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.dialogs.KeyActionDialog
import ru.garrimex.guitarsongs.activities.dpad.SongAdapter
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.entities.enums.PedalAction
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection
import ru.garrimex.guitarsongs.core.screens.settings.KeyBindingsPresenter
import ru.garrimex.guitarsongs.core.screens.settings.SettingsView

class DPadSettingsFragment : BaseFragment(), SettingsView,
    SongAdapter.ItemClickListener {

    private var recyclerView: RecyclerView? = null

    private val keyAdapter = SongAdapter(this)

    /**
     * Casts the base presenter on every read, so it throws ClassCastException if the presenter set
     * in onCreateView is not a KeyBindingsPresenter.
     */
    private val dPadPresenter: KeyBindingsPresenter
        get() = presenter as KeyBindingsPresenter

    @Suppress("UNCHECKED_CAST")
    override fun showItems(items: List<*>) {
        // The cast is unchecked: element types are not verified here, so a wrong element type
        // fails only later, when the adapter reads an item.
        keyAdapter.items = items as List<KeyBindingsPresenter.Item>
    }

    override fun showItem(tag: String, keyAction: PedalAction) {
        showDialog(tag, KeyActionDialog.newInstance(keyAction))
    }

    override fun onItemClick(position: Int) {
        dPadPresenter.onItemClicked(position)
    }

    /**
     * Example: KEYCODE_VOLUME_UP with isDouble true gives volume_up_double. An unlisted code such
     * as KEYCODE_ENTER falls to the else branch, which passes the raw number as a format argument
     * to key_code or key_code_double. KEYCODE_UNKNOWN ignores isDouble.
     */
    override fun formatTitle(keyCode: Int, isDouble: Boolean): String = when (keyCode) {
        KeyEvent.KEYCODE_UNKNOWN -> getString(ResourceIds.key_none)
        KeyEvent.KEYCODE_VOLUME_UP -> if (isDouble) getString(ResourceIds.volume_up_double) else getString(ResourceIds.volume_up)
        KeyEvent.KEYCODE_VOLUME_DOWN -> if (isDouble) getString(ResourceIds.volume_down_double) else getString(ResourceIds.volume_down)
        KeyEvent.KEYCODE_DPAD_UP -> if (isDouble) getString(ResourceIds.dpad_up_double) else getString(ResourceIds.dpad_up)
        KeyEvent.KEYCODE_DPAD_DOWN -> if (isDouble) getString(ResourceIds.dpad_down_double) else getString(ResourceIds.dpad_down)
        KeyEvent.KEYCODE_DPAD_LEFT -> if (isDouble) getString(ResourceIds.dpad_left_double) else getString(ResourceIds.dpad_left)
        KeyEvent.KEYCODE_DPAD_RIGHT -> if (isDouble) getString(ResourceIds.dpad_right_double) else getString(ResourceIds.dpad_right)

        else -> if (isDouble) getString(ResourceIds.key_code_double, keyCode)
        else getString(ResourceIds.key_code, keyCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The presenter is set before the list is built, so it is in place before any row click
        // can reach dPadPresenter.
        setPresenter2(mainPresenter.settings.getPresenter(SettingsSection.DPadSettings))
        val rootView = inflater.inflate(LayoutIds.fragment_dpad_settings, container, false)
        val mainList = rootView.findViewById<View>(ViewIds.recycler_view) as RecyclerView
        // Tells RecyclerView that adapter content changes do not change the list's own size.
        mainList.setHasFixedSize(true)
        mainList.setLayoutManager(LinearLayoutManager(activity))
        mainList.setVerticalScrollBarEnabled(true)
        mainList.setAdapter(keyAdapter)
        applyFragmentInsets(mainList)
        recyclerView = mainList
        return rootView
    }

    /**
     * Drops the view reference so the fragment does not hold a destroyed view tree; keyAdapter is
     * a field and outlives the view.
     */
    override fun onDestroyView() {
        recyclerView = null
        super.onDestroyView()
    }
}
