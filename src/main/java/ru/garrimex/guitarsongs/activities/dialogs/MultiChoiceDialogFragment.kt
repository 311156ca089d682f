/*
 * Shows a multi-choice AlertDialog built from fragment arguments written by newInstance, and
 * reports results to an ItemSelectionHandler set through setSelectionHandler. The live checked
 * state is kept in checkedItems, with one Boolean per item name. onCreateDialog seeds it from the
 * argument indices or from saved state, and item clicks update it. onSaveInstanceState writes it
 * out, and the positive button turns it back into the indices of the checked items.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionView

class MultiChoiceDialogFragment : BaseDialogFragment(), ItemSelectionView {

    /**
     * Слушатель результатов выбора.
     */
    var listener: ItemSelectionHandler? = null
        private set

    /**
     * Текст с заголовком диалога.
     */
    private val title by lazy { UiUtils.getStringArgument(this, KEY_TITLE) }

    /**
     * Текст с названиями вариантов.
     */
    private val itemNames by lazy { UiUtils.getStringArrayArgument(this, KEY_ITEMS_NAMES) }

    /**
     * Текст с заголовком нейтральной кнопки.
     */
    private val neutralText by lazy { UiUtils.getStringArgumentOrNull(this, KEY_NEUTRAL) }

    /**
     * Индексы вариантов, выбранных до появления диалога.
     */
    private val selectedItemIndices by lazy { UiUtils.getIntArrayArgument(this, KEY_ARRAY_SELECTED_INDICES) }

    /**
     * Признак, что диалог закрывым.
     */
    private val cancelable by lazy { UiUtils.getBooleanArgument(this, KEY_IS_CANCELABLE) }

    /**
     * Сохранённые данные о выбранных вариантах в диалоге.
     */
    private var checkedItems: MutableList<Boolean> = mutableListOf()

    override fun setSelectionHandler(h: ItemSelectionHandler?) {
        listener = h
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // After recreation the saved array holds a 1 or 0 flag per item rather than indices, under
        // the same key the arguments use for indices. It takes precedence over the initial
        // selection; for example, saved [0,1,1] gives [false,true,true]. The !! requires that
        // onSaveInstanceState stored this key.
        checkedItems = if (savedInstanceState != null) {
            savedInstanceState.getIntArray(KEY_ARRAY_SELECTED_INDICES)!!.map { it > 0 }.toMutableList()
        } else {
            // On first show, item i is checked when its index appears in the argument indices; for
            // example, 4 names and indices [1,3] give [false,true,false,true]. Indices outside 0
            // until the item count have no effect.
            itemNames.mapIndexed { index, _ ->
                selectedItemIndices.contains(index)
            }.toMutableList()
        }

        val context = requireContext()
        val multiChoiceDialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMultiChoiceItems(itemNames, checkedItems.toBooleanArray()) { _, which, isChecked ->
                checkedItems[which] = isChecked
            }
            .setCancelable(cancelable)
            .setPositiveButton(ResourceIds.multiChoiceConfirmButton) { _, _ ->
                val values = checkedItems.mapIndexed { index, isChecked ->
                    if (isChecked) index else null
                }.filterNotNull()
                listener?.onIndicesSelected(this, values.toIntArray())

            }
        // The neutral button is added only when a neutral title was passed, since newInstance
        // stores null otherwise.
        neutralText?.let {
            multiChoiceDialog.setNeutralButton(it) { _, _ ->
                listener?.onSelectionEnd(this)
            }
        }

        // Applies the same flag to the fragment and to outside touches, so with cancelable false
        // neither back nor a tap outside the dialog closes it.
        this.isCancelable = cancelable
        return multiChoiceDialog.create().apply {
            setCanceledOnTouchOutside(cancelable)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putIntArray(
            KEY_ARRAY_SELECTED_INDICES,
            checkedItems.map { if (it) 1 else 0 }.toIntArray()
        )
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onSelectionChanged(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onSelectionStart(this)
    }

    companion object Factory {
        /**
         * Ключ для записи заголовка диалога.
         */
        private const val KEY_TITLE = "CMLDF.AT"

        /**
         * Ключ для записи названий вариантов.
         */
        private const val KEY_ITEMS_NAMES = "CMLDF.AN"

        /**
         * Ключ для записи заголовка нейтральной кнопки.
         */
        private const val KEY_NEUTRAL = "CMLDF.NB"

        /**
         * Ключ для записи индексов выбранных вариантов.
         */
        private const val KEY_ARRAY_SELECTED_INDICES = "CMLDF.ASI"

        /**
         * Ключ для записи признака, что диалог закрывым.
         */
        private const val KEY_IS_CANCELABLE = "CMLDF.ISC"

        fun newInstance(
            title: String,
            listNames: List<String>,
            selectedIndices: IntArray,
            neutralText: String?,
            cancelable: Boolean
        ): MultiChoiceDialogFragment = MultiChoiceDialogFragment().apply {
            // All values go into the arguments bundle so the lazy properties can read them again
            // after the system recreates the fragment.
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putStringArray(KEY_ITEMS_NAMES, listNames.toTypedArray())
                putIntArray(KEY_ARRAY_SELECTED_INDICES, selectedIndices)
                putString(KEY_NEUTRAL, neutralText)
                putBoolean(KEY_IS_CANCELABLE, cancelable)
            }
        }
    }
}
