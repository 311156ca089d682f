/*
 * Edits three metronome settings: on/off, a silent flag, and the beat period in milliseconds.
 * State is seeded from the arguments on first creation and from the saved-state Bundle after that.
 * Each change goes straight to the SongEditListener: the switch through onPublishToggled, the
 * silent box through onFavoriteToggled with its value inverted, and tempo through onRatingChanged.
 * Dismissal reports onEditStarted. refreshEditor enables the tempo controls only when the
 * metronome is on and the FullPro feature is available from the billing interactor. onCreate fills
 * the fields before onCreateDialog binds them to the views.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import org.koin.core.component.inject
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.screens.dialogs.SongEditListener
import ru.garrimex.guitarsongs.core.screens.dialogs.SongEditView
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.databinding.SettingsBinding
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.toClickableText
import kotlin.math.max
import kotlin.math.min

class MetronomeDialog : BaseDialogFragment(), SongEditView {
    var listener: SongEditListener? = null
        private set
    /**
     * Only 500, 1000 and 2000 select a preset (120, 60 and 30 bpm). Any other value is shown as a
     * custom bpm.
     */
    private var periodMs: Int = 0
    private var enabled : Boolean = false
    private var silent = false
    private var binding: SettingsBinding? = null
    private val interactors   : BillingInteractor by inject()
    private val prefs         : Localizer by inject()

    /**
     * Tapping the link inside the pro-required text ends the edit through onEditFinished.
     */
    private val infoClickListener = View.OnClickListener {
        listener?.onEditFinished(this)
    }


    private fun inflateView(inflater: LayoutInflater): View {
        val context = requireContext()
        // The layout is inflated against a ScrollView that is never attached, so layout params
        // resolve without adding the view to a parent.
        binding = SettingsBinding.inflate(inflater, ScrollView(context), false)
        return binding!!.root
    }

    private fun readPeriod() : Int {
        return UiUtils.getIntArgument(this, "MDF.IP")
    }

    private fun readEnabled() : Boolean {
        return UiUtils.getBooleanArgument(this, "MDF.IIE")
    }

    private fun readSilent() : Boolean {
        return UiUtils.getBooleanArgument(this, "MDF.INS")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is discarded; the AlertDialog built below is returned instead.
        super.onCreateDialog(savedInstanceState)
        val inflater = LayoutInflater.from(context)
        val view = inflateView(inflater)
        bindViews()
        return AlertDialog.Builder(requireContext())
            .setTitle(ResourceIds.metronome)
            .setView(view)
            .setPositiveButton(ResourceIds.ok, null)
            .create()
    }

    private fun bindViews() {
        val b = binding!!
        b.tvProInfo.text = prefs.fullProRequiredText().toClickableText(infoClickListener)
        b.tvProInfo.movementMethod = LinkMovementMethod.getInstance()
        // A default of 200 bpm fills the custom field while a preset is selected. The else branch
        // below overwrites it.
        b.etCustomBpm.setText(getString(ResourceIds.bpmValue, 200))
        when(periodMs) {
            500 -> b.rb120.isChecked = true
            1_000 -> b.rb60.isChecked = true
            2_000 -> b.rb30.isChecked = true
            else -> {
                // For example, periodMs 400 gives 60000 / 400 = 150 bpm.
                b.etCustomBpm.setText(getString(ResourceIds.bpmValue, period2bpm(periodMs)))
                b.rbCustom.isChecked = true
            }
        }
        b.swEnabled.isChecked = enabled
        // Listeners are attached only after the initial checked states are set, so restoring state
        // fires no callbacks.
        b.swEnabled.setOnCheckedChangeListener(this::onEnabledChanged)
        b.cbSilent.isChecked = silent
        b.cbSilent.setOnCheckedChangeListener(this::onSilentChanged)
        val onPeriodclicked = { view: CompoundButton, checked: Boolean -> onPeriodChecked(b, view, checked) }
        b.rb30.text = getString(ResourceIds.bpmPreset, 30)
        b.rb60.text = getString(ResourceIds.bpmPreset, 60)
        b.rb120.text = getString(ResourceIds.bpmPreset, 120)
        // All three presets share one handler, which tells them apart by view id.
        b.rb30.setOnCheckedChangeListener(onPeriodclicked::invoke)
        b.rb60.setOnCheckedChangeListener(onPeriodclicked::invoke)
        b.rb120.setOnCheckedChangeListener(onPeriodclicked::invoke)
        b.rbCustom.setOnCheckedChangeListener { view, checked -> onCustomBpmChanged(b, view, checked) }
        b.btnApplyBpm.setOnClickListener { view -> onCustomApply(b, view) }
        refreshEditor()
    }

    private fun onEnabledChanged(view: CompoundButton, checked: Boolean) {
        enabled = checked
        refreshEditor()
        listener?.onPublishToggled(this, checked)
    }

    private fun onSilentChanged(view: CompoundButton, checked: Boolean) {
        silent = checked
        listener?.onFavoriteToggled(this, !checked)
    }


    private fun onPeriodChecked(
        b: SettingsBinding,
        view: CompoundButton,
        checked: Boolean
    ) {
        // A change fires for the button being unchecked too. Only the newly checked one sets the
        // period.
        if (checked == false) return
        // Preset and custom selection are kept exclusive by hand. Choosing a preset unchecks the
        // custom button, and choosing custom clears rgBPM.
        b.rbCustom.isChecked = false
        periodMs = when(view.id) {
            ViewIds.rb120 -> 500
            ViewIds.rb60 -> 1_000
            else   -> 2_000
        }
        listener?.onRatingChanged(this, periodMs)
    }

    private fun onCustomBpmChanged(
        b: SettingsBinding,
        view: CompoundButton,
        checked: Boolean
    ) {
        if (checked == false) return
        b.rgBPM.check(-1)
        val etBpm = b.etCustomBpm.text.toString().toIntOrNull()
        etBpm?.let {
            // The value is clamped to 20..300. A typed 400 becomes 300 (200 ms) and the field is
            // rewritten. A typed 7 becomes 20 (3000 ms).
            val bpm = max(20, min(300, it))
            if (it != bpm) {
                b.etCustomBpm.setText(getString(ResourceIds.bpmValue, bpm))
            }
            periodMs = bpm2period(bpm)
            listener?.onRatingChanged(this, periodMs)
        } ?: run {
            // No parsable value or no listener: show the current period again
            if (b.rbCustom.isChecked) {
                b.etCustomBpm.setText(getString(ResourceIds.bpmValue, period2bpm(periodMs)))
            }
        }
    }

    private fun onCustomApply(b: SettingsBinding, view: View) {
        val etBpm = b.etCustomBpm.text.toString().toIntOrNull()
        if (etBpm != null) {
            // Unchecking and rechecking fires onCustomBpmChanged even when custom was already
            // checked, so the typed value gets applied. The uncheck step returns early.
            b.rbCustom.isChecked = false
            b.rbCustom.isChecked = true
        }
    }

    private fun bpm2period(bpm: Int): Int {
        // Integer division truncates: 70 bpm gives 857 ms, and 60000 / 857 converts back to 70.
        return 60_000 / bpm
    }

    private fun period2bpm(periodMs: Int): Int {
        return 60_000 / periodMs
    }

    override fun refreshEditor() {
        // The binding is null until onCreateDialog inflates the view, so earlier calls do nothing.
        val b = binding ?: return
        val available = interactors.isAvailableFor(PurchaseFeature.FullPro)
        val showUnlockRow = !available && enabled
        // INVISIBLE rather than GONE keeps the row's space reserved, so the layout does not shift.
        b.tvProInfo.visibility = if (showUnlockRow) View.VISIBLE else View.INVISIBLE
        // The silent box depends only on the switch, not on the purchase.
        b.cbSilent.isEnabled = enabled
        val editorEnabled = enabled && available
        b.rgBPM.children.forEach { it.isEnabled = editorEnabled  }
        b.rbCustom.isEnabled = editorEnabled
        b.etCustomBpm.isEnabled = editorEnabled
        b.tvCustomBpmLabel.isEnabled = editorEnabled
        b.btnApplyBpm.isEnabled = editorEnabled
    }

    override fun setEditListener(listener: SongEditListener?) {
        this.listener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onEditStarted(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved-state keys differ from the argument keys, and saved values take precedence, so
        // edits survive recreation.
        if (savedInstanceState != null) {
            periodMs = savedInstanceState.getInt("MDF.PRD")
            enabled = savedInstanceState.getBoolean("MDF.IE")
            silent = savedInstanceState.getBoolean("MDF.NS")
        } else {
            periodMs = readPeriod()
            enabled = readEnabled()
            silent = readSilent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("MDF.IE", enabled)
        outState.putInt("MDF.PRD", periodMs)
        outState.putBoolean("MDF.NS", silent)
    }

    companion object {
        fun newInstance(enabled: Boolean, period: Int, silent: Boolean): MetronomeDialog {
            val f = MetronomeDialog()
            val bundle = Bundle()
            bundle.putBoolean("MDF.IIE", enabled)
            bundle.putInt("MDF.IP", period)
            bundle.putBoolean("MDF.INS", silent)
            f.arguments = bundle
            return f
        }
    }
}
