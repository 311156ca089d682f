/*
 * Lets the user rate a song with a RatingBar inside an AlertDialog; the song arrives in the
 * arguments wrapped in a parcelable SongData. The bar shows the song's own rating divided by ten.
 * OK sends the bar value times ten back through the ListItemHandler together with the song. Any
 * dismissal, by OK or Cancel, then calls the handler's onAttach with this dialog.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.entities.SongData
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.screens.dialogs.ListDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ListItemHandler
import ru.garrimex.guitarsongs.core.utils.lazyValue

/**
 * Диалог с возможностью выставить оценку песне.
 */
class SongRatingDialog: BaseDialogFragment(), ListDialogView {

    private val song: Song by lazyValue {
        val bundle = requireArguments()
        // From API 33 the typed getParcelable overload is used and older versions use the untyped
        // one; the result is cast to SongData either way.
        val parcelable: Parcelable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(KEY_SONG, SongData::class.java)
        } else {
            bundle.getParcelable<Parcelable>(KEY_SONG)
        }
        (parcelable!! as SongData).entity
    }

    var listener: ListItemHandler? = null
        private set

    private var rating = 0

    /**
     * Example: a stored myRating of 1045 gives 45, and a song without a rating of its own gives 0.
     */
    private fun normalizedRating(song: Song): Int {
        val sed = song.sed
        val value = if (sed.hasMyRating) sed.myRating else 0
        // значения выше 1000 сдвигаются обратно на 1000
        return if (value > 1000) value - 1000 else value
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Bundle.getInt returns a non-null Int, so the song's own rating is the fallback only when
        // there is no saved state.
        rating = savedInstanceState?.getInt(KEY_RATING)
            ?: song.sed.let { if (it.hasMyRating) it.myRating else 0 }
        val container: ViewGroup? = view as ViewGroup?
        val view = LayoutInflater.from(context).inflate(
            LayoutIds.dialogSongRating, container, false)
        val ratingBar = view.findViewById<RatingBar>(ViewIds.ratingBar).apply {
            // Inside apply this sets the RatingBar's own rating, so a normalized value of 45 shows
            // as 4.5.
            rating = normalizedRating(song) / 10f
        }
        return AlertDialog.Builder(context)
            .setView(view)
            .setPositiveButton(ResourceIds.ok) { _, _ ->
                listener?.onItemSelected(this, song, (ratingBar.rating * 10).toInt())
            }
            .setNegativeButton(ResourceIds.cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onAttach(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_RATING, rating)
    }

    override fun setListHandler(listener: ListItemHandler?) {
        this.listener = listener
    }

    companion object {
        private const val KEY_SONG = "SRDF.S"
        private const val KEY_RATING = "SRDF.R"

        /**
         * Создать диалоговое окно с рейтингом.
         * @param song песня, для которой нужно выбрать рейтинг
         * @return созданный диалог в виде фрагмента
         */
        fun newInstance(song: Song): SongRatingDialog {
            return SongRatingDialog().apply {
                arguments = Bundle().apply { putParcelable(KEY_SONG, SongData(song)) }
            }
        }
    }
}
