/*
 * Binds folders into list rows and passes the adapter itself as the item callbacks to every
 * FolderViewHolder it creates. Real folders show their name and item count. Virtual folders show a
 * display name that is fetched from the injected DeviceEnvironment and then cached by folder name.
 * In both kinds of row the spacer appears only while the data source has sections.
 */
package ru.garrimex.guitarsongs.activities.folderlist

import android.content.Context
import android.view.View
import android.view.ViewGroup

import org.koin.core.component.inject

import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.SectionedListAdapter
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

class FolderListAdapter(context: Context, dataSource: SectionedList, private val observer: MultiSelectAdapter.SelectionListener) :
    SectionedListAdapter(
        context, dataSource,
        observer
    ), ItemViewHolder.ItemCallbacks {

    // Display names of virtual folders, resolved once per folder name
    private val titleCache = mutableMapOf<String, String>()
    /**
     * Koin's inject delegate resolves this on first use, which is the first virtual folder bound
     * in bindItem.
     */
    private val presenter: DeviceEnvironment by inject()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view = getInflater().inflate(LayoutIds.folderListItem, parent, false)
        return FolderViewHolder(view, this)
    }

    protected fun bindItem(position: Int, holder: FolderViewHolder) {
        val folder: GsFolder = getItem(position) as GsFolder

        if (folder.isVirtual) {
            // On a miss, createRequest supplies the name and it is cached even when empty, so each
            // virtual folder name is looked up at most once; an empty name is displayed as ERROR.
            var cachedName = titleCache[folder.name]
            if (cachedName == null) {
                val env: DeviceEnvironment = presenter
                val data = env.createRequest(folder.name)
                cachedName = data.name
                titleCache[folder.name] = cachedName
            }
            holder.titleView.text = cachedName.ifEmpty { "ERROR" }
            holder.countView.visibility = View.GONE
            holder.spacer.visibility = if (dataSource.sections.isNotEmpty()) View.VISIBLE else View.GONE
        } else {
            holder.titleView.text = folder.name
            holder.countView.text = folder.count.toString()
            // The count is set back to VISIBLE because the holder may last have shown a virtual
            // folder.
            holder.countView.visibility = View.VISIBLE
            val space = dataSource.sections
            holder.spacer.visibility = if ((space.isNotEmpty())) View.VISIBLE else View.GONE
        }
    }

    override fun getObserver(): MultiSelectAdapter.SelectionListener {
        return observer
    }

    /**
     * The folder id serves as the stable item id.
     */
    override fun getItemId(position: Int): Long = (getItem(position) as GsFolder).id.toLong()
    override fun bindViewHolder(position: Int, holder: ItemViewHolder) {
        bindItem(position, holder as FolderViewHolder)
    }
}
