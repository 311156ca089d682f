/*
 * Shows one news item as a message dialog with positive, neutral and negative buttons, each of
 * which reports to a SongActionHandler set through setActionHandler. The news arrives as a
 * NewsData parcelable stored by newInstance. It is unwrapped lazily to its GsNews entity the first
 * time onCreateDialog reads the text.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.entities.NewsData
import ru.garrimex.guitarsongs.core.screens.dialogs.SongActionHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.SongActionView
import ru.garrimex.guitarsongs.core.utils.lazyValue

class NewsDialogFragment : BaseDialogFragment(), SongActionView {

    /**
     * Слушатель действий с новостью.
     */
    var listener: SongActionHandler? = null
        private set

    /**
     * Новость, с которой осуществляется работа.
     */
    private val newsEntity: GsNews by lazyValue {
        // Reads the parcelable once. API 33 and later use the typed getParcelable overload, and
        // older versions use the untyped one. The !! requires arguments written by newInstance; a
        // fragment created without them fails on first access.
        val bundle = requireArguments()
        val newsData = when {
            Build.VERSION.SDK_INT >= 33 -> bundle.getParcelable(KEY_ANI, NewsData::class.java)
            else -> bundle.getParcelable<NewsData>(KEY_ANI)
        }
        newsData!!.entity
    }

    override fun setActionHandler(handler: SongActionHandler?) {
        listener = handler
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val musicDirDialog = AlertDialog.Builder(context)
            .setMessage(newsEntity.text)
            .setPositiveButton(ResourceIds.newsPositiveButton) { _, _ ->
                listener?.onSaved(this)
            }
            .setNeutralButton(ResourceIds.newsNeutralButton) { _, _ ->
                listener?.onClosed(this)
            }
            .setNegativeButton(ResourceIds.newsNegativeButton) { _, _ ->
                listener?.onShared(this)
            }
        return musicDirDialog.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onOpened(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDeleted(this)
    }

    companion object Factory {

        /**
         * Ключ для записи новости.
         */
        private const val KEY_ANI = "NDF.ANI"

        /**
         * Wraps the entity in NewsData so it can be stored as a parcelable in the arguments and
         * survive recreation of the fragment.
         */
        fun newInstance(newsItem: GsNews): NewsDialogFragment = NewsDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_ANI, NewsData(newsItem))
            }
        }
    }
}
