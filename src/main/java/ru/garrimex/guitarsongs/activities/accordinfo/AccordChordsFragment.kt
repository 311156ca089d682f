/*
 * Shows one horizontally scrolling row for each accord of the chords passed in through the
 * fragment arguments. createArgs wraps the chords into a bundle, and onCreateView unwraps them and
 * builds a chords presenter from them. It then attaches the presenter, which reports back through
 * showAccords. Each row begins with the accord name, followed by one diagram per layout, drawn by
 * the AccordImageFactory taken from the accord list module.
 */
package ru.garrimex.guitarsongs.activities.accordinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.get
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getParcelableList
import ru.garrimex.guitarsongs.core.bundle.setParcelableList
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.wrapChord
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordImageFactory
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordListModule
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.AccordListView
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.utils.lazyValue

class AccordChordsFragment: BaseFragment(), AccordListView {

    private var nameView: ViewGroup? = null
    /**
     * Resolved on first use; showAccords pulls the AccordImageFactory from it.
     */
    private val scope: AccordListModule by lazyValue { getScope() }
    @JvmName("resolveScope")
    private fun getScope() = mainPresenter.accordListModule

    override val menuResId: Int = StringIds.accordMenu

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val wrappedChords = screenArgs.getParcelableList(BundleKey.Chords)
        // Each wrapped entity is cast to Chord, which matches what createArgs stores; any other
        // entity type throws here.
        val chords = wrappedChords.map { (it.entity as Chord) }
        val presenter = mainPresenter.accordListModule.createChordsPresenter(chords)

        val view = inflater.inflate(LayoutIds.accordChordsFragment, container, false)
        val fragmentContainer = view.findViewById<LinearLayout>(ViewIds.chordsContainer)
        applyFragmentInsets(fragmentContainer)
        // nameView is set before the presenter is attached, so a showAccords call made during
        // attachment already has a container to fill.
        nameView = fragmentContainer
        setPresenter2(presenter)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once this is null, showAccords no longer adds rows, because every container access uses
        // a safe call.
        nameView = null
    }

    override fun showAccords(instrument: InstrumentType, accords: List<Accord>) {

        // Clearing first means a repeated call replaces the rows instead of appending a second
        // copy of each accord.
        nameView?.removeAllViews()

        val context = requireContext()
        val accordImageFactory = scope.get<AccordImageFactory>()

        // Each accord gets its own horizontal RecyclerView, added to the vertical container in
        // list order.
        for (accord in accords) {
            val recyclerView = RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = ChordVariantsAdapter(LayoutInflater.from(context), accordImageFactory, instrument, accord)
            }
            nameView?.addView(recyclerView)
        }
    }

    // The first item shows the accord name, the rest show one diagram per layout
    private class ChordVariantsAdapter(
        private val inflater: LayoutInflater,
        private val accordImageFactory: AccordImageFactory,
        private val instrument: InstrumentType,
        private val accord: Accord
    ) : RecyclerView.Adapter<AccordViewHolder>() {

        override fun getItemCount(): Int {
            // One extra item for the leading name row: an accord with 3 layouts gives 4 items, and
            // one with no layouts shows only its name.
            return accord.layouts.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) ItemType.AccordName.ordinal else ItemType.AccordImage.ordinal
        }

        fun bindAccord(holder: AccordViewHolder, position: Int) {
            if (getItemViewType(position) == ItemType.AccordName.ordinal) {
                holder.nameView.text = accord.name
            } else {
                // The name row takes position 0, so position p shows layouts[p - 1]; for example,
                // position 1 draws layouts[0]. The !! throws if the factory returns no diagram.
                val imageId = accordImageFactory.createDiagram(instrument, accord.layouts[position - 1], scaleFactor = 0.6666667f)!!
                holder.imageView.setImageBitmap(imageId.bitmap)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccordViewHolder {

            // The view type picks the layout, so each holder only ever holds the name item or the
            // image item.
            val view = if (viewType == ItemType.AccordName.ordinal) {
                inflater.inflate(LayoutIds.accordNameItem, parent, false)
            } else {
                inflater.inflate(LayoutIds.accordImageItem, parent, false)
            }
            return AccordViewHolder(view)
        }

        override fun onBindViewHolder(holder: AccordViewHolder, position: Int) {
            bindAccord(holder, position)
        }

        private enum class ItemType {
            AccordName,
            AccordImage
        }
    }

    private class AccordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up only on first access, so a holder reads just the view its own layout contains.
         */
        val nameView: TextView by lazyValue {
            findNameView(itemView)
        }

        val imageView: ImageView by lazyValue {
            findImageView(itemView)
        }

        companion object {
            private fun findImageView(view: View): ImageView {
                return view.findViewById(ViewIds.accordImage)
            }

            private fun findNameView(view: View): TextView {
                return view.findViewById(ViewIds.accordName)
            }
        }
    }

    companion object {
        /**
         * Chords are wrapped before storing because onCreateView reads them back as wrapped
         * parcelables under BundleKey.Chords.
         */
        fun createArgs(chords: List<Chord>): Bundle {
            val bundle = IntentBundle()
            bundle.setParcelableList(BundleKey.Chords, chords.map { it.wrapChord() })
            return bundle.getBundle()
        }
    }
}
