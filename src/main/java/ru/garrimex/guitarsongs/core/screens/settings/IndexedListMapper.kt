/*
 * Maps an index to mapper applied to that list element; an out-of-range index throws.
 */
package ru.garrimex.guitarsongs.core.screens.settings

class IndexedListMapper(
    private val mapper: Function1<Any?, Any?>,
    private val list: List<Any?>
) : Function1<Int, Any?> {

    fun getItem(index: Int): Any? = mapper(list[index])

    override fun invoke(p1: Int): Any? = getItem(p1)
}
