/*
 * Shows an editable form for one SongAuthor taken from the screen arguments and keeps it in step
 * with a presenter in both directions. onCreateView builds the presenter, inflates the layout and
 * wires each checkbox, text field and button so user input goes to presenter methods. The
 * presenter pushes values back through the SongPropView overrides, which write into the cached
 * view references. Those references live only between onCreateView and onDestroyView, and every
 * override uses safe calls, so presenter calls that arrive while no view exists do nothing.
 */
package ru.garrimex.guitarsongs.activities.songprop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import java.net.URLDecoder
import kotlin.time.Duration.Companion.milliseconds
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getSA
import ru.garrimex.guitarsongs.core.bundle.setSA
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.model.concurrency.debounce
import ru.garrimex.guitarsongs.core.screens.songprop.SongPropView
import ru.garrimex.guitarsongs.core.utils.hideKeyboard
import ru.garrimex.guitarsongs.platform.model.concurency.TextViewObservable
import ru.garrimex.platform.showToast

class SongPropFragment : BaseFragment(), SongPropView {

	/**
	 * Resolved on first access to songProp, which happens in onCreateView or getName; if the
	 * arguments hold no SongAuthor, loadSongProp's non-null assertion throws at that moment.
	 */
	private val songPropLazy = lazy { loadSongProp() }
	private val songProp: SongAuthor by songPropLazy
	/**
	 * Caches the name after its first build, so getName also forces songProp to load.
	 */
	private val nameLazy = lazy {
		buildName()
	}

	private fun buildName(): String = "SongProp($songProp)"

	companion object {

		/**
		 * The text fields' debounce window: a presenter text call fires only once typing pauses
		 * for this long, so a burst of keystrokes results in one call.
		 */
		private val DEBOUNCE_MILLIS = 200.milliseconds

		/**
		 * Packs the SongAuthor into a Bundle with setSA, the counterpart of the getSA read in
		 * loadSongProp.
		 */
		fun create(sa: SongAuthor): Bundle {
			val bundle = IntentBundle()
			bundle.setSA(sa)
			return bundle.getBundle()
		}

	}

	/**
	 * Cached view references, assigned in onCreateView and cleared in onDestroyView so the
	 * fragment holds no views outside that window.
	 */
	private var titleView: TextView? = null
	private var favoriteIcon: ImageView? = null

	private var primaryCheckBox: CheckBox? = null
	private var primaryField: EditText? = null
	private var secondaryCheckBox: CheckBox? = null
	private var secondaryContainer: View? = null
	private var secondaryField: EditText? = null
	private var tertiaryCheckBox: CheckBox? = null
	private var tertiaryContainer: View? = null
	private var tertiaryField: EditText? = null
	private var linkView: TextView? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {

		// Created before any view is bound because every listener below captures it.
		val presenter = mainPresenter.songPropFactory.createPresenter(songProp)

		val view = inflater.inflate(LayoutIds.layoutLowerY, container, false)
		titleView = view.findViewById(ViewIds.viewLowerH2)
		favoriteIcon = view.findViewById(ViewIds.viewLowerF2)
		// Sends the opposite of the icon's current selection; the listener leaves the icon
		// unchanged, and its selected state only updates when the presenter calls setExplicit.
		favoriteIcon!!.setOnClickListener { view ->
			presenter.setLoop(!view.isSelected)
		}

		primaryCheckBox = view.findViewById(ViewIds.viewLowerE2)
		primaryCheckBox!!.setOnCheckedChangeListener { _, isChecked ->
			presenter.setTempoAutoValue(isChecked)
		}
		primaryField = view.findViewById(ViewIds.viewLowerW1)
		// Each text-field subscription is handed to addDisposable rather than kept in a field.
		TextViewObservable(primaryField!!)
			.debounce(DEBOUNCE_MILLIS)
			.subscribeNext {
				presenter.setTitleText(it)
			}.addDisposable()

		tertiaryCheckBox = view.findViewById(ViewIds.viewUpperB0)
		tertiaryCheckBox!!
			.setOnCheckedChangeListener { _, isChecked ->
				presenter.setSpeedAuto(isChecked)
			}
		tertiaryContainer = view.findViewById(ViewIds.viewUpperR0)
		tertiaryField = view.findViewById(ViewIds.viewUpperS0)
		TextViewObservable(tertiaryField!!)
			.debounce(DEBOUNCE_MILLIS)
			.subscribeNext {
				presenter.setPitchValue(it)
			}.addDisposable()

		secondaryCheckBox = view.findViewById(ViewIds.viewUpperA0)
		secondaryCheckBox!!
			.setOnCheckedChangeListener { _, isChecked ->
				presenter.setTempoAuto(isChecked)
			}

		secondaryContainer = view.findViewById(ViewIds.viewUpperF0)
		secondaryField = view.findViewById(ViewIds.viewUpperG0)
		TextViewObservable(secondaryField!!)
			.debounce(DEBOUNCE_MILLIS)
			.subscribeNext { presenter.setTempoValueText(it) }.addDisposable()

		linkView = view.findViewById(ViewIds.viewLowerD1)

		val okBtn = view.findViewById<Button>(ViewIds.viewLowerH0)
		// The button does not save anything itself; it only asks the presenter whether
		// ChangeAudioLink is available.
		okBtn.setOnClickListener { presenter.isFeatureAvailable(MenuAction.ChangeAudioLink) }

		val root = view.findViewById<ViewGroup>(ViewIds.viewUpperT1)
		applyFragmentInsets(root)

		// Runs last, once every listener and reference is in place.
		setPresenter2(presenter)

		return view
	}

	override fun onDestroyView() {
		titleView = null
		favoriteIcon = null

		primaryCheckBox = null
		primaryField = null

		tertiaryCheckBox = null
		tertiaryContainer = null
		tertiaryField = null

		secondaryCheckBox = null
		secondaryContainer = null
		secondaryField = null

		linkView = null
		super.onDestroyView()
	}

	override fun onPause() {
		// Hides the keyboard when leaving the screen; skipped if the fragment is no longer
		// attached to an activity.
		val activity = activity
		if (activity != null) {
			activity.hideKeyboard()
		}
		super.onPause()
	}

	override fun setDescription(name: String) {
		titleView?.text = name
	}

	override fun setExplicit(isChecked: Boolean) {
		favoriteIcon?.isSelected = isChecked
	}

	override fun setEnabled(isChecked: Boolean) {
		primaryCheckBox?.isChecked = isChecked
	}

	override fun setComment(text: String) {
		primaryField?.setText(text)
	}

	override fun setLocked(isEnabled: Boolean) {
		tertiaryField?.isEnabled = isEnabled
	}

	override fun setVisible(isEnabled: Boolean) {
		tertiaryContainer?.isEnabled = isEnabled
	}

	override fun setUrl(value: String) {
		tertiaryField?.setText(value)
	}

	/**
	 * Moves focus to the tertiary field and shows the text as a toast.
	 */
	override fun setAlbum(text: String) {
		tertiaryField?.requestFocus()
		showToast(text)
	}

	override fun setPublic(isChecked: Boolean) {
		tertiaryCheckBox?.isChecked = isChecked
	}

	override fun setTags(value: String) {
		secondaryField?.setText(value)
	}

	/**
	 * Same pattern as setAlbum, applied to the secondary field.
	 */
	override fun setGenre(text: String) {
		secondaryField?.requestFocus()
		showToast(text)
	}

	override fun setLoading(isEnabled: Boolean) {
		secondaryContainer?.isEnabled = isEnabled
	}

	override fun setEditable(isEnabled: Boolean) {
		secondaryField?.isEnabled = isEnabled
	}

	override fun setTitle(link: String) {
		// Percent-escapes are decoded as UTF-8 before display, so "a%20b" and "a+b" both show as
		// "a b"; a malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException.
		linkView?.text = URLDecoder.decode(link, "UTF-8")
	}

	override fun setSaveEnabled(isChecked: Boolean) {
		secondaryCheckBox?.isChecked = isChecked
	}

	override fun getName(): String = nameLazy.value

	/**
	 * Non-null assertion: a missing SongAuthor throws NullPointerException instead of returning
	 * null.
	 */
	private fun loadSongProp() = screenArgs.getSA()!!

	override val menuResId: Int = R.menu.song_prop


}
