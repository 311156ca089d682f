/*
 * Feeds the drawer list. Items come in through setItems, each row type gets its own holder, and
 * primary rows are bound with a tinted icon and an activated state for the selected id. A tap on a
 * primary row goes from PrimaryViewHolder to onItemClick and then to selectItem, which updates the
 * highlight and tells the observer. Every change redraws the whole list.
 */
package ru.garrimex.guitarsongs.activities.fragments.drawer

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp

import ru.garrimex.guitarsongs.AttrIds
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId

class SidePanelAdapter(private val context: Context, private val observer: OnItemSelectedListener) : RecyclerView.Adapter<SidePanelViewHolder>(),
  PrimaryViewHolder.ItemClickListener {

  interface OnItemSelectedListener {
    fun onItemSelected(id: PrimaryId)
  }

  companion object {
    private const val VIEW_TYPE_HEADER = 0
    private const val VIEW_TYPE_PRIMARY = 1
    private const val VIEW_TYPE_DIVIDER = 2
  }

  private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
  /**
   * Starts at UNDEFINED, so no row is activated until something is selected.
   */
  private var selectedId = PrimaryId.UNDEFINED
  private var items = listOf<SidePanelItem>()

  private val primaryColor: Int

  init {
    val value = TypedValue()
    context.theme.resolveAttribute(AttrIds.drawerIconColor, value, true)
    // The theme attribute is resolved to a resource id and then to a color, so it must point at a
    // color resource.
    primaryColor = ContextCompat.getColor(context, value.resourceId)
  }

  fun setItems(value: List<SidePanelItem>) {
    items = value
    notifyDataSetChanged()
  }

  fun setSelectedId(id: PrimaryId) {
    // The settings id is never stored. Choosing it leaves the previous entry highlighted, while
    // selectItem still notifies the observer.
    if (id != PrimaryId.MENU_SETTINGS_ID) {
      selectedId = id
    }
    notifyDataSetChanged()
  }

  override fun getItemCount() = items.size

  /**
   * Anything that is neither Primary nor Divider is treated as a header.
   */
  override fun getItemViewType(position: Int) = when (items[position]) {
    is SidePanelItem.Primary -> VIEW_TYPE_PRIMARY
    is SidePanelItem.Divider -> VIEW_TYPE_DIVIDER
    else -> VIEW_TYPE_HEADER
  }

  override fun onBindViewHolder(holder: SidePanelViewHolder, position: Int) {
    when (val item = items[position]) {
      is SidePanelItem.Header -> Unit
      is SidePanelItem.Divider -> Unit
      is SidePanelItem.Primary -> {
        if (holder is PrimaryViewHolder) {
          holder.titleView.text = item.title
          holder.iconView.setImageDrawable(
            IconicsDrawable(context).apply {
              icon = item.icon
              colorInt = primaryColor
              sizeDp = PrimaryViewHolder.ICON_SIZE
            }
          )
          // Set on every bind so that recycled rows drop a stale highlight.
          holder.itemView.isActivated = item.id == selectedId
        }
      }
    }
  }

  override fun onItemClick(position: Int) {
    val item = items[position]
    if (item is SidePanelItem.Primary) {
      selectItem(item.id)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SidePanelViewHolder = when (viewType) {
    VIEW_TYPE_HEADER -> HeaderViewHolder(layoutInflater, parent)
    VIEW_TYPE_DIVIDER -> DividerViewHolder(layoutInflater, parent)
    VIEW_TYPE_PRIMARY -> PrimaryViewHolder(layoutInflater, parent, this)
    else -> HeaderViewHolder(layoutInflater, parent)
  }

  /**
   * Public, so callers can select an entry in code with the same effects as a tap.
   */
  fun selectItem(id: PrimaryId) {
    setSelectedId(id)
    observer.onItemSelected(id)
  }

}
