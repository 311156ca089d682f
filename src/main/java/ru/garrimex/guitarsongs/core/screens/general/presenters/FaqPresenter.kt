/*
 * Shows a fixed FAQ list: when a SongsView attaches, the rows from buildVisibleRows go to the
 * router and the list is shown, and a FilterView gets the FAQ header as its query. A click on a
 * row does nothing.
 */
package ru.garrimex.guitarsongs.core.screens.general.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter

class FaqPresenter(scope: Scope)
    : BaseListPresenter(scope) {

    /**
     * FreeOnly rows are kept by buildVisibleRows only while settings.isPremium() is false.
     */
    enum class Visibility { All, FreeOnly }

    /**
     * Defaults let a row leave out the link and the visibility; the answer may also be empty, as
     * in the first six rows.
     */
    data class Row(
        val question: String,
        val answer: String,
        val link: String = "",
        val visibility: Visibility = Visibility.All
    )

    /**
     * Rows keep display order, and the third argument is the link, empty when absent. FreeOnly
     * rows are dropped for the premium edition. The final row with an empty question and answer has
     * All visibility and is always kept.
     */
    private fun buildVisibleRows(): List<Row> {
        val rows = listOf(
            Row(resources.faqQuestion1(), "", "89zgJpDmQUc"),
            Row(resources.faqQuestion2(), "","1mOzD-ucJsE"),
            Row(resources.faqQuestion3(), "", "Efzdczs1cVk"),
            Row(resources.faqQuestion4(), "","iqOADJAmpy8"),
            Row(resources.faqQuestion5(), "", "U5oyLg2c4CQ"),
            Row(resources.faqQuestion6(), "", "UaVpZgBcpUw"),
            Row(resources.faqQuestion7(), resources.faqAnswer7(), visibility = Visibility.FreeOnly),
            Row(resources.faqQuestion8(), resources.faqAnswer8(), "U7vvVMjpae4"),
            Row(resources.faqQuestion9(), resources.faqAnswer9()),
            Row(resources.faqQuestion10(), resources.faqAnswer10(), "Z4uagVcW3To"),
            Row(resources.faqQuestion11(), resources.faqAnswer11()),

            Row(resources.faqQuestion12(), resources.faqAnswer12()),
            Row(resources.faqQuestion13(), resources.faqAnswer13()),
            Row(resources.faqQuestion14(), resources.faqAnswer14()),

            Row(resources.faqQuestion15(), resources.faqAnswer15(), "jigHylOjekg"),
            Row(resources.faqQuestion16(), resources.faqAnswer16()),
            Row(
                "",
                ""
            )
        )
        /**
         * Example: with premium the 17 rows become 16, because only the seventh row is FreeOnly;
         * without premium all 17 stay.
         */
        return rows.filter { row ->
            when (row.visibility) {
                Visibility.All -> true
                // Only the premium edition hides these rows.
                Visibility.FreeOnly -> !settings.isPremium()
            }
        }
    }

    override fun onItemClick(position: Int) {
    }

    /**
     * Each handler returns true only for its own view type, so one fills the list and the other
     * sets the header.
     */
    init {
        registerViewHandler {
            if (it is SongsView) {
                getRouter().setItems(buildVisibleRows())
                showList()
                true
            }
            else false
        }
        registerViewHandler {
            if (it is FilterView) {
                it.setQuery(resources.faqHeader())
                true
            } else false
        }
    }
}
