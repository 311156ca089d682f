/*
 * Edit form for a song's name, delay, duration, comments and notation. The SongEditFieldsView
 * properties delegate to the views held in nullable fields, so the form presenter reads and writes
 * the form through them. Those views are looked up in onCreateView and cleared in onDestroyView.
 * The error methods move focus to the failing field and show a toast. The Save button only asks
 * the presenter to close the screen.
 */
package ru.garrimex.guitarsongs.activities.songedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditFieldsView
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditFormPresenter
import ru.garrimex.guitarsongs.core.utils.SpinnerPositionDelegate
import ru.garrimex.guitarsongs.core.utils.TextViewStringProperty
import ru.garrimex.guitarsongs.core.utils.hideKeyboard
import ru.garrimex.platform.showToast

class SongDetailsFragment : BaseFragment(), SongEditFieldsView {
  private var hintView: View? = null
  private var nameView: EditText? = null
  private var delayView: EditText? = null
  private var durationView: EditText? = null
  private var notationSpinner: Spinner? = null
  private var commentsView: EditText? = null
  private val titleId = StringIds.song_edit_fields_title

  /**
   * Each delegate takes a lambda, so it reads whichever view reference is current rather than one
   * captured at construction.
   */
  override var nameValue: String       by TextViewStringProperty { nameView }
  override var delayValue: String      by TextViewStringProperty { delayView }
  override var durationValue: String   by TextViewStringProperty { durationView }
  override var commentsValue: String   by TextViewStringProperty { commentsView }
  override var notationPos: Int        by SpinnerPositionDelegate { notationSpinner }

  private fun onSaveClick(presenter: SongEditFormPresenter, view: View) {
    presenter.closeScreen()
  }

  fun getTitleResId() = titleId

  override val menuResId: Int = R.menu.song_edit

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The presenter is fetched before inflation because the Save click lambda captures it.
    val presenter = mainPresenter.songEditComponent.getFormPresenter()
    return inflater.inflate(LayoutIds.fragment_song_edit_fields, container, false).apply {
      hintView = findViewById(ViewIds.fields_hint)
      nameView = findViewById(ViewIds.name_edit)
      delayView = findViewById(ViewIds.delay_edit)
      durationView = findViewById(ViewIds.duration_edit)
      commentsView = findViewById(ViewIds.comments_edit)
      notationSpinner = findViewById(ViewIds.notation_spinner)
      findViewById<Button>(ViewIds.save_button).setOnClickListener { onSaveClick(presenter, it) }
      applyFragmentInsets(findViewById<ViewGroup>(ViewIds.insets_container))
    }.also {
      // setPresenter2 runs only after every view reference is assigned, so the presenter finds the
      // fields in place.
      setPresenter2(presenter)
    }
  }

  override fun onDestroyView() {
    // References are released here so the fragment holds no views after its view is destroyed.
    hintView = null
    nameView = null
    delayView = null
    durationView = null
    notationSpinner = null
    commentsView = null
    super.onDestroyView()
  }

  override fun onPause() {
    // The keyboard is hidden whenever the screen leaves the foreground.
    activity?.hideKeyboard()
    super.onPause()
  }

  override fun showNameError(text: String) {
    // If the view is already destroyed, the focus request is skipped but the toast still appears.
    nameView?.requestFocus()
    showToast(text)
  }

  override fun showDelayError(text: String) {
    delayView?.requestFocus()
    showToast(text)
  }

  override fun showDurationError(text: String) {
    durationView?.requestFocus()
    showToast(text)
  }

  override fun setNotations(values: List<String>) {
    // Without an attached activity the spinner keeps its previous adapter. The order of values
    // fixes which index notationPos refers to.
    activity?.let { activity ->
      val adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, values.toTypedArray())
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
      notationSpinner?.adapter = adapter
    }
  }

  override fun setHintVisible(isVisible: Boolean) {
    // GONE removes the hint from layout rather than only hiding it.
    hintView?.visibility = if (isVisible) View.VISIBLE else View.GONE
  }
}
