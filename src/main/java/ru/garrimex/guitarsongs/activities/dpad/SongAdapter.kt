/*
 * Shows a list of key binding items, each row pairing an action name as title with a key code name
 * as subtitle, and reports taps by adapter position to an ItemClickListener. Assigning items
 * redraws the whole list. Each row's click listener is attached while its view is on screen and
 * removed when it leaves.
 */
package ru.garrimex.guitarsongs.activities.dpad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.core.screens.settings.KeyBindingsPresenter

class SongAdapter(private val listener: ItemClickListener) : RecyclerView.Adapter<SongAdapter.SongViewHolder>() {

    var items: List<KeyBindingsPresenter.Item> = emptyList()
        set(value) {
            field = value
            // Any assignment, even of the same list, rebinds every visible row because no diff is
            // computed.
            notifyDataSetChanged()
        }

    fun interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    class SongViewHolder(
        view: View,
        private val listener: ItemClickListener
    ): RecyclerView.ViewHolder(view), View.OnClickListener {
        val titleView: TextView = view.findViewById(ViewIds.viewLowerX)
        val subtitleView: TextView = view.findViewById(ViewIds.viewLowerB1)
        override fun onClick(v: View) {
            // The position can be NO_POSITION when the row was removed, or when the data changed
            // and layout has not caught up; passing it on would hand the listener an invalid
            // index.
            val position = this.absoluteAdapterPosition
            if(position == RecyclerView.NO_POSITION) return
            listener.onItemClick(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView: View = inflater.inflate(LayoutIds.layoutUpperO, parent, false)
        return SongViewHolder(itemView, listener)
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        val item: KeyBindingsPresenter.Item = items[position]
        holder.titleView.text = item.keyActionName
        holder.subtitleView.text = item.keyCodeName
    }

    override fun onViewAttachedToWindow(holder: SongViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The holder itself is the click listener, so it reports its current position at tap time
        // rather than one captured at bind time.
        holder.itemView.setOnClickListener(holder)
    }

    override fun onViewDetachedFromWindow(holder: SongViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.itemView.setOnClickListener(null)
    }
}
