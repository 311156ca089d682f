/*
 * Lists pedal actions together with the key codes bound to them for single and double presses, and
 * edits those bindings through a dialog. A registered view handler attaches a SettingsView, after
 * which both binding sets are read from the repository and the list is rebuilt after every change.
 * select hooks up the dialog with the matching tag, the dialog reports edits through
 * ItemActionHandler, and it is unhooked on swipe or view detach.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.PedalAction
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemActionHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemActionView
import ru.garrimex.guitarsongs.core.utils.keyActionLabel

class KeyBindingsPresenter(
    scope: Scope,
) : CompositePresenter(scope), SettingsPresenter, ItemActionHandler {


    data class Item(
        val id: Long,
        val keyActionName: String,
        val keyCodeName: String,
    )

    private var view: SettingsView? = null

    private var dialog: ItemActionView? = null

    /**
     * Skips the first PedalAction entry, so list position i maps to entries[i+1]; onItemClicked
     * relies on this indexing.
     */
    private val keyActions = PedalAction.entries.drop(1)

    init {
        registerViewHandler { view ->
            if (view is SettingsView) {
                this.view = view
                updateItems()
                return@registerViewHandler true
            }
            return@registerViewHandler false
        }
    }

    /**
     * For each action, the bound key is looked up in each set, with 0 meaning unbound. If both
     * keys are bound, the label is "single, double". If only the double-press key is bound, or
     * neither is, it shows the double-press label. If only the single-press key is bound, it shows
     * the single-press label; for example, single 21 and double 0 give formatTitle(21, false).
     */
    private fun updateItems() {
        view?.run {
            val singleActions = repository.dpadActions
            val dualActions = repository.dpadDoubleActions
            val items = keyActions.map { keyAction ->
                val singleKey = singleActions.firstOrNull { it.second == keyAction }?.first ?: 0
                val doubleKey = dualActions.firstOrNull { it.second == keyAction }?.first ?: 0
                var bindings = formatTitle(singleKey, false)
                val pressBindings = formatTitle(doubleKey, true)
                if (singleKey != 0 && doubleKey != 0) {
                    bindings = "$bindings, $pressBindings"
                } else if (singleKey == 0) {
                    bindings = pressBindings
                }
                Item(
                    id = keyAction.code.toLong(),
                    keyActionName = resources.keyActionLabel(keyAction),
                    keyCodeName = bindings
                )
            }
            showItems(items)
        }
    }

    /**
     * Keeps each key code and each action in at most one pair. Any pair using the key or the
     * action is removed first, and the new pair is added unless keyCode is 0, which simply
     * unbinds.
     */
    private fun updateBinding(bindings: MutableSet<Pair<Int, PedalAction>>, keyCode: Int, keyAction: PedalAction) {
        bindings.removeAll { it.first == keyCode }  // Remove key
        bindings.removeAll { it.second == keyAction } // Remove action
        if (keyCode != 0) {
            bindings.add(keyCode to keyAction)
        }
    }

    /**
     * id is a list position, not Item.id; an id outside keyActions throws.
     */
    fun onItemClicked(id: Int) {
        val keyAction = keyActions[id]
        view?.showItem(DIALOG_SET_PRESS_DPAD_WITH_DOUBLE_TAP, keyAction)
    }

    /**
     * Dragged edits the single-press set and dropped edits the double-press set. Each copies the
     * whole set, updates it, writes it back and refreshes the list.
     */
    override fun onItemDragged(dialog: ItemActionView, keyAction: PedalAction, keyCode: Int) {
        val bindings = repository.dpadActions.toMutableSet()
        updateBinding(bindings, keyCode, keyAction)
        repository.dpadActions = bindings
        updateItems()
    }

    override fun onItemDropped(dialog: ItemActionView, keyAction: PedalAction, keyCode: Int) {
        val bindings = repository.dpadDoubleActions.toMutableSet()
        updateBinding(bindings, keyCode, keyAction)
        repository.dpadDoubleActions = bindings
        updateItems()
    }

    override fun onItemSwiped(dialog: ItemActionView) {
        detachDialog()
    }

    override fun detachView() {
        super.detachView()
        view = null
        detachDialog()
    }

    /**
     * Only a dialog with this tag that is also an ItemActionView receives this presenter as its
     * handler.
     */
    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        if (tag == DIALOG_SET_PRESS_DPAD_WITH_DOUBLE_TAP && dialogView is ItemActionView) {
            dialog = dialogView
            dialogView.setItemActionHandler(this)
        }
    }

    fun detachDialog() {
        dialog?.setItemActionHandler(null)
        dialog = null
    }

    override fun getItems(): List<String> {
        return listOf(DIALOG_SET_PRESS_DPAD_WITH_DOUBLE_TAP)
    }

    /**
     * Reports true while a dialog is attached; otherwise it defers to the base class.
     */
    override fun isEmpty2(): Boolean {
        return dialog != null || super.isEmpty2()
    }

    companion object {

        private const val DIALOG_SET_PRESS_DPAD_WITH_DOUBLE_TAP = "DPKSP.PDWDT"
    }

}
