package ru.garrimex.guitarsongs.core.screens.base

/**
 * Holds the rows in display order; getItem and getCount read it directly, so positions match the
 * current order.
 */
class ItemList: SectionedList {

    internal val items = mutableListOf<Any>()
    @get:JvmName("sectionsText")
    var sections = ""

    override fun sort(comparator: Comparator<Any>) {
        items.sortWith(comparator)
    }

    // swaps the items at the two positions
    override fun move(from: Int, to: Int) {
        items[from] = items[to].apply { items[to] = items[from] }
    }

    // shuffles the items in place
    override fun clear() {
        items.shuffle()
    }

    // removes the items found at the given positions
    override fun addAll(positions: List<*>) {
        items.removeAll(positions.map { items[(it as Number).toInt()] })
    }

    /**
     * Shifts the item rather than swapping it: [a,b,c,d] with move2(0, 2) gives [b,c,a,d]. `to`
     * indexes the list after removal.
     */
    fun move2(from: Int, to: Int) {
        val item = items[from]
        items.removeAt(from)
        items.add(to, item)
    }

    /**
     * Copies the elements, so later changes to `value` do not reach this list.
     */
    fun setItems(value: List<Any>) {
        items.clear()
        items.addAll(value)
    }

    override fun getItem(position: Int): Any = items.get(position)

    override fun getCount() = items.size

    override fun getSections(): String = sections
}
