package ru.garrimex.guitarsongs.activities.views.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose key handling can be switched off and whose page objects can be swapped in place.
 */
class CViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var processKeyEvents = true

    /**
     * With false, arrow and tab keys no longer turn the pages.
     */
    fun setProcessKeyEvents(value: Boolean) {
        processKeyEvents = value
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean =
        processKeyEvents && super.executeKeyEvent(event)

    /**
     * The page that showed oldPage now stands for newPage, which the adapter has already put in
     * its place, so the pager lays out and reports the new page at the same position.
     */
    fun replaceFragment(oldPage: Any, newPage: Any) {
        (itemsField.get(this) as List<*>).forEach { item ->
            if (objectField.get(item) === oldPage) objectField.set(item, newPage)
        }
        requestLayout()
    }

    private companion object {
        // ViewPager keeps its pages as ItemInfo records, each holding the adapter's page object
        val itemsField = ViewPager::class.java.getDeclaredField("mItems").apply { isAccessible = true }
        val objectField = Class.forName(ViewPager::class.java.name + "\$ItemInfo")
            .getDeclaredField("object").apply { isAccessible = true }
    }
}
