/*
 * Callbacks for one ad loader's lifecycle: the load result, the show result, revenue, clicks and
 * dismissal, with each call naming the AdLoader2 it concerns.
 */
package ru.garrimex.guitarsongs.core.ads

interface AdListener2 {
    /**
     * Revenue figures that onRevenue receives.
     */
    data class AdStat(
        val network: String,
        val cpm: Double,
        val identifier: String,
        val creativeIdentifier: String?,
        val impressionDepth: Int,
        val lifetimeRevenue: Double
    )

    fun onLoaded(loader: AdLoader2)

    fun onLoadFailed(loader: AdLoader2, code: Int, lastCodeText: String)

    fun onShown(loader: AdLoader2)

    fun onShowFailed(loader: AdLoader2, code: Int, errorText: String)

    fun onRevenue(loader: AdLoader2, stat: AdStat)

    fun onClicked(loader: AdLoader2)

    fun onDismissed(loader: AdLoader2)
}
