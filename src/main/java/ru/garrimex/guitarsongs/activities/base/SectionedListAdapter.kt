/*
 * Extends the multi-select list adapter with fast-scroll section indexing and a colored section
 * badge. The section alphabet comes from the SectionedList data source. A digits-only alphabet
 * maps sections to positions proportionally, while any other alphabet searches item names by their
 * first character. Badge colors are resolved lazily from the context's resources and theme, which
 * are captured at construction.
 */
package ru.garrimex.guitarsongs.activities.base

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.SectionIndexer
import android.widget.TextView
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.activities.views.iListView.ListItemMatcher
import ru.garrimex.guitarsongs.core.entities.Named
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.utils.lazyValue

abstract class SectionedListAdapter (
    context: Context,
    dataSource: SectionedList,
    selectionObserver: MultiSelectAdapter.SelectionListener
) : MultiSelectAdapter(context,dataSource,selectionObserver),SectionIndexer{

    private val dataSource2: SectionedList
    val dataSource:SectionedList
    get(){
        return dataSource2
    }

    init {
        this.dataSource2 = dataSource
    }

    protected fun bindSectionLabel(txtSection: TextView, position: Int) {

        // Only positions 1 to 50 get a badge. The text is tens and units joined by a comma, so 35
        // shows "3,5".
        if (position < 1 || position >= 51) {
            txtSection.visibility = View.GONE
            return
        }
        val div = position / 10
        val idx = position % 10
        val s = "${div},${idx}"
        txtSection.text = s
        // Positions 1 to 29 use the low style, 30 to 39 the mid style, and 40 to 50 the high
        // style.
        if (position < 0 || position >= 30) {
            if (position < 30 || position >= 40) {
                txtSection.setBackgroundResource(R.drawable.oval4_h)
                txtSection.setTextColor(highColor)
            } else {
                txtSection.setBackgroundResource(R.drawable.oval4_m)
                txtSection.setTextColor(midColor)
            }
        } else {
            txtSection.setBackgroundResource(R.drawable.oval4_l)
            txtSection.setTextColor(lowColor)
        }
        txtSection.visibility = View.VISIBLE
    }

    override fun getPositionForSection(section: Int): Int {
        var section = section
        // For a digit alphabet the section is simply scaled to a position, with no search.
        if (isDigitSections) return proportionalPosition(section)
        // Searches for the first item whose name starts with the section's character. If none is
        // found, it steps back to earlier sections, and it returns 0 when nothing matches at all.
        while ((section >= 0)) {
            for (j in 0 until this.itemCount) {
                val item = getItem(j) as Named
                val first = item.name
                if (first.length != 0) {
                    val s = item.name.substring(0, 1)
                    // If this is the very beginning then zero section
                    // will have 10 items without alphabet sign
                    if (section == 0) {
                        // Section 0 matches any item whose name starts with a digit from 0 to 9,
                        // rather than only the section's own character.
                        for (k in 0..9) {
                            if (ListItemMatcher.matches(s, k.toString())) {
                                return j
                            }
                        }
                    } else {
                        if (!ListItemMatcher.matches(s, sectionChars[section].toString())) continue
                        return j
                    }
                }
            }
            section--
        }
        return 0
    }

    override fun getSectionForPosition(position: Int): Int {
        // Always reports section 0, whatever the position.
        return 0
    }

    private fun proportionalPosition(index: Int): Int {
        // Обычное масштабирование позиции: index_item = index_section*items_total/index_section_total
        return itemCount * index / sectionChars.length
    }

    /**
     * Digital section index
     */
    private val isDigitSections: Boolean
        private
        get() = sectionChars == "123456789"

    /**
     * Each section character as a separate string
     */
    override fun getSections(): Array<String> =
        Array(sectionChars.length) { sectionChars.subSequence(it, it + 1).toString() }

    private val sectionChars
    get(): String = dataSource2.sections

    private val theme:Resources.Theme
    private val resources:Resources

    /**
     * Lazy, so the color is first looked up on first use, after init has set resources and theme.
     */
    private val lowColor by lazyValue {
        UiUtils.getColor(resources,theme, R.color.section_low_color)
    }
    private val highColor by lazyValue {
        UiUtils.getColor(resources,theme, R.color.section_high_color)
    }
    private val midColor by lazyValue {
        UiUtils.getColor(resources,theme, R.color.section_mid_color)
    }

    init {
        resources = context.getResources()
        theme = context.getTheme()
    }
}
