/*
 * Binds FaqPresenter.Row items to info item views on top of MultiSelectAdapter. The question is
 * always shown, the answer only when it is non-empty, and the link button only when the link is
 * non-empty. The adapter is itself the button's click listener: it reads the link back from the
 * button's tag and passes it to Observer.onTagClick.
 */
package ru.garrimex.guitarsongs.activities.general

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.general.presenters.FaqPresenter

class InfoItemAdapter(
    context: Context,
    dataSource: SectionedList,
    private val observer: Observer
) : MultiSelectAdapter(context, dataSource, observer), View.OnClickListener {

    interface Observer : MultiSelectAdapter.SelectionListener {
        fun onTagClick(tag: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = getInflater().inflate(LayoutIds.item_info, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Both branches set visibility, so a recycled holder never keeps the previous row's answer or
     * link state. A stale tag may stay on the button, but its container is hidden then.
     */
    override fun bindViewHolder(position: Int, itemHolder: ItemViewHolder) {
        val holder = itemHolder as ViewHolder
        val item = getItem(position) as FaqPresenter.Row

        holder.titleView.setText(item.question)
        if (item.answer.isNotEmpty()) {
            holder.subtitleView.text = item.answer
            holder.subtitleView.visibility = View.VISIBLE
        } else {
            holder.subtitleView.visibility = View.GONE
        }

        if (item.link.isNotEmpty()) {
            holder.actionButton.setOnClickListener(this)
            holder.actionButton.setTag(item.link)
            holder.actionContainer.visibility = View.VISIBLE
        } else {
            holder.actionContainer.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // A missing or non-String tag ends the click with no callback.
        val tag = v.tag as? String ?: return
        if (tag.isNotEmpty()) {
            observer.onTagClick(tag)
        }
    }

    class ViewHolder(view: View) : ItemViewHolder(view, null) {
        val titleView: TextView = view.findViewById(ViewIds.info_title)
        val subtitleView: TextView = view.findViewById(ViewIds.info_text)
        val actionContainer: View = view.findViewById(ViewIds.info_link_container)
        val actionButton: ImageButton = view.findViewById(ViewIds.info_link_button)
    }

    /**
     * The id is the question text's hashCode widened to Long, so rows with equal questions get
     * equal ids.
     */
    override fun getItemId(position: Int): Long {
        val id = (getItem(position) as FaqPresenter.Row).question.hashCode()
        return id.toLong()
    }
}
