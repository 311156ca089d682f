/*
 * Watches the accessibility events of the host view and turns each selection change into a
 * scheduled commit on the undo presenter.
 */
package ru.garrimex.guitarsongs.activities.songedit

import android.view.View
import android.view.accessibility.AccessibilityEvent
import ru.garrimex.guitarsongs.core.screens.songedit.SongTextUndoPresenter

/**
 * Notifies the presenter when the text selection of the host view changes.
 */
class CursorAccessibilityDelegate(
    private val presenter: SongTextUndoPresenter
) : View.AccessibilityDelegate() {

    override fun sendAccessibilityEvent(host: View, eventType: Int) {
        // The superclass call keeps normal accessibility dispatch. Every other event type is
        // passed on without notifying the presenter.
        super.sendAccessibilityEvent(host, eventType)
        if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
            presenter.scheduleCommit()
        }
    }
}
