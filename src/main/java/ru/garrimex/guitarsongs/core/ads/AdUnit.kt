/*
 * Contract for one ad of a given AdType that a host attaches, loads by ad unit id and shows;
 * BannerAdProvider returns it.
 */
package ru.garrimex.guitarsongs.core.ads

import ru.garrimex.guitarsongs.core.NamedItem

interface AdUnit {
    fun attach(host: NamedItem)
    fun load(host: NamedItem, adUnitId: String)
    fun show(host: NamedItem)
    fun setListener(listener: AdUnitListener?)
    fun destroy()
    val adType: AdType
    val provider: String
    val view: Any?
    val isLoaded: Boolean
    val isLoading: Boolean
    fun reset()
}
