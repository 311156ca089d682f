/*
 * Complaint form with a song name field and editable user name and complaint text, driven by the
 * presenter from the song edit component through the GeneralInputView callbacks. Each text is read
 * and written through a TextViewStringProperty delegate over a nullable view field, bound in
 * onCreateView and cleared in onDestroyView. The presenter fills the fields through showTitle,
 * showPath and showGenre and reads them back through getSearchQuery and getSortOrder. showArtist
 * and setFilter focus a field and show a toast.
 */
package ru.garrimex.guitarsongs.activities.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.screens.general.presenters.GeneralInputView
import ru.garrimex.guitarsongs.core.utils.TextViewStringProperty
import ru.garrimex.guitarsongs.core.utils.hideKeyboard
import ru.garrimex.platform.showToast

class ComplaintFragment : BaseFragment(), GeneralInputView {
    private val layoutId = StringIds.complaintMenu
    private var songNameView: TextView? = null
    private var songNameValue: String  by TextViewStringProperty{songNameView}
    private var userNameView: EditText? = null
    private var userNameValue:String  by TextViewStringProperty{userNameView}
    private var complainTextView: EditText? = null
    private var complainTextValue:String  by TextViewStringProperty{complainTextView}
    override val menuResId: Int
        get() = layoutId

    /**
     * showTitle fills the complaint text, which getSortOrder later returns.
     */
    override fun showTitle(text: String) {
        this.complainTextValue=text
    }

    override fun showArtist(text: String) {
        userNameView?.requestFocus()
        showToast(text)
    }

    override fun showPath(text: String) {
        this.userNameValue = text
    }

    override fun showGenre(text: String) {
        this.songNameValue = text
    }

    override fun getSearchQuery(): String {
        return userNameValue
    }

    override fun getSortOrder(): String {
        return complainTextValue
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val presenter = mainPresenter.songEditComponent.getSongPresenter()
        val view = inflater.inflate(LayoutIds.complaintFragmentLayout, container, false)
        songNameView = view.findViewById<TextView?>(ViewIds.songNameText)
        userNameView=view.findViewById<EditText>(ViewIds.userNameEdit)
        complainTextView=view.findViewById<EditText>(ViewIds.complainTextEdit)
        view.findViewById<ViewGroup>(ViewIds.complaintContainer)!!.also { bridge ->
            applyFragmentInsets(bridge)
        }
        // Views are bound before setPresenter2, so any callback the presenter makes on attach
        // already finds them.
        setPresenter2(presenter)
        return view
    }

    override fun onDestroyView() {
        // Nulling the views drops references to the destroyed hierarchy, and after this the
        // delegates' lambdas return null.
        songNameView=null
        userNameView=null
        complainTextView=null
        super.onDestroyView()
    }
    override fun onPause() {
        // Hides any soft keyboard an edit field opened before the fragment leaves the foreground.
        activity?.let { it.hideKeyboard() }
        super.onPause()
    }
    override fun setFilter(text: String) {
        complainTextView?.requestFocus()
        showToast(text)
    }

}
