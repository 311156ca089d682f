/*
 * Shows the string items of a SectionedList in a RecyclerView and picks a layout for each row from
 * its position alone. getItemViewType turns a position into a ViewType code, and
 * onCreateViewHolder turns that code back into a layout id through the Int.layoutId extension.
 * bindItem writes the item text into the holder's TextView. The row at position 4 becomes
 * clickable markup built with this adapter, which is a View.OnClickListener. onClick forwards the
 * clicked TextView's text to the listener set by setListener.
 */
package ru.garrimex.guitarsongs.activities.songcomment

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsView
import ru.garrimex.guitarsongs.screens.toClickableText

class SongCommentsAdapter(context: Context, private val dataSource: SectionedList) :
    RecyclerView.Adapter<SongCommentsAdapter.CommentViewHolder>(), View.OnClickListener {
    private var listener: SongCommentsView.Listener? = null

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Maps a view type code to its layout. fromCode throws for a code that no ViewType has, so
     * only codes made by getItemViewType may reach here.
     */
    private val Int.layoutId: Int
        get() = when (ViewType.fromCode(this)) {
            ViewType.Title -> LayoutIds.item_song_comment_title
            ViewType.CommentsTitle -> LayoutIds.item_song_comment_comments_title
            ViewType.ListCaption -> LayoutIds.item_song_comment_caption
            ViewType.ListText -> LayoutIds.item_song_comment_text
        }

    /**
     * Every item must be a String; any other item type throws ClassCastException while binding.
     */
    private fun getItemText(position: Int) = dataSource.getItem(position) as String

    override fun getItemCount() = dataSource.getCount()

    /**
     * Fixed positions come first, then parity decides. For example, 3 and 5 are odd and become
     * ListCaption (code 3), 6 becomes ListText (code 4), and 8 is CommentsTitle although it is
     * even.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0, 10 -> ViewType.Title
        8 -> ViewType.CommentsTitle
        else -> if (position % 2 != 0) ViewType.ListCaption else ViewType.ListText
    }.code

    fun bindItem(holder: CommentViewHolder, position: Int){
        val text = getItemText(position)
        holder.textView.apply {
            // Position 4 is wrapped in underline and gslink markup. LinkMovementMethod is set so
            // the resulting link spans get touch events.
            if (position == 4){
                this.text = "<u><gslink>${text}</gslink></u>".toClickableText(this@SongCommentsAdapter)
                movementMethod = LinkMovementMethod.getInstance()
            } else this.text = text
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommentViewHolder {
        return CommentViewHolder(inflater.inflate(viewType.layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Clicks on anything other than a TextView are ignored, and nothing happens while no listener
     * is set.
     */
    override fun onClick(view: View?) {
        (view as? TextView)?.run{
            listener?.onCommentSelected(text.toString())
        }
    }

    class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(ViewIds.item_text)
    }

    fun setListener(listener: SongCommentsView.Listener?) {
        this.listener = listener
    }

    enum class ViewType(val code: Int) {
        Title(1),
        CommentsTitle(2),
        ListCaption(3),
        ListText(4);

        companion object{
            /**
             * The !! turns an unknown code into a NullPointerException instead of a null ViewType.
             */
            fun fromCode(code: Int) = entries.firstOrNull { it.code == code }!!
        }
    }

}
