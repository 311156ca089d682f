/*
 * Contract for an ad that loads, shows, reports to a listener and exposes its load state;
 * RewardedAdProvider returns it under the alias RewardedAd.
 */
package ru.garrimex.guitarsongs.core.ads

import ru.garrimex.guitarsongs.core.NamedItem

interface AdNetwork {

    fun init(host: NamedItem)

    fun load(host: NamedItem)

    fun setListener(listener: AdNetworkListener?)

    fun show(host: NamedItem)

    fun destroy()

    val provider: String

    val isLoaded: Boolean

    val isLoading: Boolean

    fun onPause()
}
