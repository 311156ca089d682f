/*
 * Shows the comments for the SongAuthor stored in the screen arguments. onCreateView builds a
 * comments presenter for that song and backs the adapter with the presenter's listState. It
 * registers the presenter as the adapter's click listener, installs the adapter in the
 * RecyclerView and only then hands the presenter to the base fragment. showComments refills that
 * same listState and refreshes the adapter. onDestroyView unhooks the listener and drops the
 * adapter. createArguments builds the bundle that song reads back.
 */
package ru.garrimex.guitarsongs.activities.songcomment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getSA
import ru.garrimex.guitarsongs.core.bundle.setSA
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.songcomments.CommentsListPresenter
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsView

class SongCommentsFragment() : BaseFragment(), SongCommentsView {
  private var adapter: SongCommentsAdapter? = null

  private val titleId = StringIds.song_comments_title

  /**
   * Throws ClassCastException if the base fragment's presenter is not a CommentsListPresenter.
   */
  private val commentsPresenter get() = presenter as CommentsListPresenter

  /**
   * Read on first use. The !! throws if the arguments carry no SongAuthor, so the fragment must be
   * created with createArguments.
   */
  private val song: SongAuthor by lazy{ screenArgs.getSA()!! }

  override fun showComments(list: List<*>) {
    // Null entries are dropped before storing. After onDestroyView the adapter is null, so only
    // listState changes.
    commentsPresenter.listState.setItems(list.filterNotNull())
    adapter?.notifyDataSetChanged()
  }

  fun getTitleResId() = titleId

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val presenter = mainPresenter.songCommentsComponent.createPresenter(song)
    val adapter = SongCommentsAdapter(requireActivity(), presenter.listState).also {
      it.setListener(presenter)
    }.also {
      this.adapter = it
    }
    val view = inflater.inflate(LayoutIds.fragment_song_comments, container, false)
    view.findViewById<RecyclerView>(ViewIds.comments_list).also {
      it.adapter = adapter
      it.layoutManager = LinearLayoutManager(it.context)
    }
    setPresenter2(presenter)
    return view
  }

  override fun onDestroyView() {
    // The listener is cleared so the adapter no longer forwards clicks to the presenter once the
    // view is gone.
    adapter?.setListener(null)
    adapter = null
    super.onDestroyView()
  }

  companion object {

    fun createArguments(sa: SongAuthor): Bundle {
      return IntentBundle().apply { setSA(sa) }.getBundle()
    }
  }
}
