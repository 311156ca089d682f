/*
 * Song text editor backed by an undo presenter. textValue and cursorPositionValue delegate to the
 * EditText. Both text edits, seen through TextViewObservable, and selection changes, seen through
 * CursorAccessibilityDelegate, call the presenter's scheduleCommit. The view references are set in
 * onCreateView and released in onDestroyView.
 */
package ru.garrimex.guitarsongs.activities.songedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.graphics.loadMonospaceTypeface
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditView
import ru.garrimex.guitarsongs.core.screens.songedit.SongTextUndoPresenter
import ru.garrimex.guitarsongs.core.utils.TextSelectionProperty
import ru.garrimex.guitarsongs.core.utils.TextViewStringProperty
import ru.garrimex.guitarsongs.core.utils.hideKeyboard
import ru.garrimex.guitarsongs.platform.model.concurency.TextViewObservable

class SongEditTextFragment : BaseFragment(), SongEditView {

    private var textField: EditText? = null
    private var undoPresenter: SongTextUndoPresenter? = null
    private val titleId = StringIds.song_edit_text_title

    override var textValue: String                    by TextViewStringProperty { textField }
    override var cursorPositionValue: Pair<Int, Int>  by TextSelectionProperty { textField }

    fun getTitleResId() = titleId

    override val menuResId: Int = R.menu.song_edit_text

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The presenter is kept in undoPresenter and also captured by the text subscription and
        // the accessibility delegate.
        val presenter = mainPresenter.songEditComponent.getTextPresenter()
            .also { this.undoPresenter = it }

        return inflater.inflate(LayoutIds.fragment_song_edit_text, container, false).apply {
            val text = findViewById<EditText>(ViewIds.song_text_edit)
            // A monospace typeface gives every character the same width, so text on different
            // lines stays aligned column by column.
            text.typeface = loadMonospaceTypeface(requireContext())
            // Every text change asks the presenter to schedule a commit. The subscription is
            // registered with the fragment through addDisposable.
            TextViewObservable(text).subscribeNext { _ -> presenter.scheduleCommit() }.addDisposable()
            // This replaces any accessibility delegate already on the EditText.
            text.accessibilityDelegate = CursorAccessibilityDelegate(presenter)
            textField = text
            applyFragmentInsets(findViewById<ViewGroup>(ViewIds.insets_container))
        }.also {
            // The presenter is handed over only after textField is assigned, so the delegated
            // properties see the view.
            setPresenter2(presenter)
        }
    }

    override fun onDestroyView() {
        textField = null
        // Both references are dropped so the fragment keeps neither the view nor the presenter
        // once its view is destroyed.
        undoPresenter = null
        super.onDestroyView()
    }

    override fun onPause() {
        // The keyboard is hidden whenever the editor leaves the foreground.
        activity?.hideKeyboard()
        super.onPause()
    }
}
