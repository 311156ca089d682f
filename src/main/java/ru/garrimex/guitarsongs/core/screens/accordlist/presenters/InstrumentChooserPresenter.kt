/*
 * Handles the ChooseInstrument menu action by opening a list dialog whose rows are the names of
 * INSTRUMENTS, with the stored instrument preselected by its index. When the view hands back that
 * dialog under the CIDT tag, the presenter keeps it and becomes its listener, and a pick writes
 * the chosen entry of INSTRUMENTS to the repository. dropDialog clears both the listener and the
 * reference, after which onPickProgress ignores the view.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener

/**
 * The ChooseInstrument menu item: a list dialog of the instruments; the picked one is stored in the
 * settings, which makes the accord lists reload for it.
 */
class InstrumentChooserPresenter(scope: Scope) : BasePresenter2(scope), PickerListener {

    private var dialog: PickerDialogView? = null

    /**
     * The else branch covers EBalalaikaDFdA, the last entry of INSTRUMENTS, and any other type.
     */
    private fun instrumentName(type: InstrumentType) = when (type) {
        InstrumentType.EAcousticGuitar -> resources.instrumentAcousticGuitar()
        InstrumentType.ERussianGuitarNikitin -> resources.instrumentRussianGuitarNikitin()
        InstrumentType.EGuitalele -> resources.instrumentGuitalele()
        InstrumentType.EUkulele -> resources.instrumentUkulele()
        InstrumentType.EBalalaikaEEA -> resources.instrumentBalalaikaEEA()
        InstrumentType.EBalalaikaCEG -> resources.instrumentBalalaikaCEG()
        else -> resources.instrumentBalalaikaDFdA()
    }

    override fun onStart() {
        currentView?.setSortOrder(MenuAction.ChooseInstrument, true)
    }

    /**
     * ChooseInstrument always returns true, even when no view is attached and no dialog is shown.
     */
    override fun isFeatureAvailable(action: MenuAction): Boolean {
        if (action != MenuAction.ChooseInstrument) return super.isFeatureAvailable(action)
        currentView?.let {
            // If the stored instrument is not in INSTRUMENTS, indexOf passes -1 as the preselected
            // row.
            DialogViewDefaults.showListDialog(it, CIDT, resources.getInstrumentTitle(),
                INSTRUMENTS.map(::instrumentName), INSTRUMENTS.indexOf(repository.getInstrument()),
                resources.cancelText())
        }
        return true
    }

    /**
     * Only a PickerDialogView that arrives under CIDT is kept; other tags are ignored here.
     */
    override fun select(tag: String, dialogView: ScreenArgs) {
        if (tag == CIDT && dialogView is PickerDialogView) {
            dialog = dialogView
            dialogView.setPickerListener(this)
        }
    }

    override fun getItems(): List<String> = listOf(CIDT) + super.getItems()

    /**
     * Reports true while a dialog is held, and otherwise gives the base class's answer.
     */
    override fun isEmpty2(): Boolean = dialog != null || super.isEmpty2()

    override fun onPickProgress(view: PickerDialogView, step: Int) {
        // step indexes INSTRUMENTS, the list the dialog rows were built from, so step 3 stores
        // EUkulele.
        if (view == dialog) repository.setInstrument(INSTRUMENTS[step])
    }

    override fun onPickStart(view: PickerDialogView) = dropDialog()

    override fun onPickEnd(view: PickerDialogView) = Unit

    override fun detachView() {
        super.detachView()
        dropDialog()
    }

    /**
     * The presenter stops being the dialog's listener before the reference is cleared.
     */
    private fun dropDialog() {
        dialog?.setPickerListener(null)
        dialog = null
    }

    companion object {
        private const val CIDT = "ICP.CIDT"
        private val INSTRUMENTS = listOf(
            InstrumentType.EAcousticGuitar, InstrumentType.ERussianGuitarNikitin, InstrumentType.EGuitalele,
            InstrumentType.EUkulele, InstrumentType.EBalalaikaEEA, InstrumentType.EBalalaikaCEG,
            InstrumentType.EBalalaikaDFdA
        )
    }
}
