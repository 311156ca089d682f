/*
 * Relays ItemTouchHelper drag gestures for a RecyclerView to a DragActions receiver, passing the
 * binding-adapter positions of the dragged row and the row under it. Long-press drag and user
 * swipes are both switched off, so a drag begins only when other code calls
 * ItemTouchHelper.startDrag for a holder.
 */
package ru.garrimex.guitarsongs.activities.playlist

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class DragCallback(private val adapter: DragActions) : ItemTouchHelper.Callback() {
    var dragEnabled: Boolean = false

    interface DragActions {
        fun onItemMove(fromPosition: Int, toPosition: Int)
        fun onItemSwipe(position: Int)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Rows may move only vertically. Swipe directions are declared here, but
        // isItemViewSwipeEnabled returning false stops users from starting a swipe.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning true accepts the move, so ItemTouchHelper keeps tracking the dragged view
        // against further targets.
        adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemSwipe(viewHolder.bindingAdapterPosition)
    }

    override fun isItemViewSwipeEnabled(): Boolean = false

    /**
     * With this false, holding a row does nothing; dragging needs an explicit startDrag call.
     */
    override fun isLongPressDragEnabled(): Boolean = false
}
