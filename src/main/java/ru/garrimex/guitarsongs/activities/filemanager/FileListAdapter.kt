/*
 * Shows file system entries as list rows with a themed folder or file icon, the name and, for
 * files only, a formatted size. Both icons are resolved once from theme attributes when the
 * adapter is built. Each row is inflated into a FileViewHolder that looks up its three views once,
 * and binding fills them from the FileEntry at the row's position.
 */
package ru.garrimex.guitarsongs.activities.filemanager

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ru.garrimex.guitarsongs.AttrIds
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.SectionedListAdapter
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.utils.formatFileSize
import ru.garrimex.io.FileEntry
import ru.garrimex.io.NamedFileSystem

class FileListAdapter(
    context: Context,
    dataSource: SectionedList,
    observer: MultiSelectAdapter.SelectionListener
) : SectionedListAdapter(context, dataSource, observer) {
    /**
     * Nullable, and a null icon leaves the ImageView without an image.
     */
    private val folderIcon: Drawable?
    private val fileIcon: Drawable?

    class FileViewHolder(view: View, observer: ItemViewHolder.ItemCallbacks) : ItemViewHolder(view,observer) {
        val iconView: ImageView = view.findViewById(ViewIds.fileIcon)
        val nameView: TextView = view.findViewById(ViewIds.fileName)
        val sizeView: TextView = view.findViewById(ViewIds.fileSize)
    }

    /**
     * The id comes from the hash code of the entry's path, so the same path keeps the same id
     * across reloads.
     */
    override fun getItemId(position: Int): Long = (getItem(position) as FileEntry).path
        .hashCode().toLong()

    // File system roots cannot be selected
    override fun isItemSelectable(position: Int): Boolean = getItem(position) !is NamedFileSystem

    init {
        // One TypedValue is reused for both theme lookups.
        val typedValue = TypedValue()
        folderIcon = UiUtils.resolveDrawableAttr(context, typedValue, AttrIds.folderDrawable)
        fileIcon = UiUtils.resolveDrawableAttr(context, typedValue, AttrIds.fileDrawable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        // attachToRoot is false, so the parent supplies only layout params and the list attaches
        // the row itself.
        val view = getInflater().inflate(LayoutIds.fileListItem, parent, false)
        return FileViewHolder(view, this)
    }

    protected fun bindFile(position: Int, holder: FileViewHolder) {
        val entry = getItem(position) as FileEntry
        holder.nameView.text = entry.name
        if (entry.isDirectory) {
            holder.iconView.setImageDrawable(folderIcon)
            // Holders are recycled, so both branches set the size visibility explicitly; GONE also
            // frees the size's space in a directory row.
            holder.sizeView.visibility = View.GONE
        } else {
            holder.iconView.setImageDrawable(fileIcon)
            holder.sizeView.visibility = View.VISIBLE
            val size = entry.size
            val sizeText: String = getUtils().formatFileSize(size)
            holder.sizeView.text = sizeText
        }
    }

    override fun bindViewHolder(position: Int, holder: ItemViewHolder) {
        // The cast holds because onCreateViewHolder only creates FileViewHolder.
        bindFile(position, holder as FileViewHolder)
    }
}
