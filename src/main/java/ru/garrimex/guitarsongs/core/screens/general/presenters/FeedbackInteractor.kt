/*
 * Keeps a feedback draft in State and sends it. State saves the author profile, name and text into
 * an IntentBundle and restores them from it. hasContent tells whether the draft differs from its
 * defaults, and submitFeedback clips both fields and passes them with the profile to
 * navigator.updateSong.
 */
package ru.garrimex.guitarsongs.core.screens.general.presenters

import org.koin.core.scope.Scope
import org.koin.ext.getFullName
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getSA
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.bundle.setSA
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.utils.Localizer

class FeedbackInteractor(
    scope: Scope,
    private val state: State
) : BaseInteractor(scope) {

    /**
     * profile is always the same object; restore copies into it instead of replacing it, while
     * name and text are reassigned.
     */
    data class State(private val localizer: Localizer) {
        val profile = SongAuthor()

        var name = ""
        var text = ""

        fun save(bundle: IntentBundle) {
            bundle.setSA(profile, State::class.getFullName())
            bundle.setString(BundleKey.Name, name)
            bundle.setString(BundleKey.Text, text)
        }

        fun restore(bundle: IntentBundle) {
            // Tries the key built from State's full class name first, then getSA without a key;
            // the !! makes restore throw if neither returns an author.
            val author = bundle.getSA(State::class.getFullName()) ?: bundle.getSA()!!
            profile.copyFrom(author)
            // A missing name falls back to the localized default name, and missing text falls back
            // to empty.
            name = bundle.getStringOrDefault(BundleKey.Name, null) ?: localizer.defaultFeedbackName()

            text = bundle.getStringOrDefault(BundleKey.Text, "") ?: ""
        }
    }

    fun hasContent(): Boolean {
        // A name equal to fileUtils.defaultFeedbackName() counts as no content, so only a
        // changed name or non-empty text does.
        if (state.name.isNotEmpty() && state.name != fileUtils.defaultFeedbackName()) return true
        if (state.text.isNotEmpty()) return true
        return false
    }

    fun submitFeedback(): Completable {
        // A name over 100 characters is cut to its first 100, and text over 32000 characters is
        // cut to its first 32000, so a 150-character name is sent as 100.
        val subjectClipped = if (state.name.length > 100) state.name.take(100) else state.name
        val textClipped = if (state.text.length > 32000) state.text.take(32000) else state.text

        return navigator.updateSong(state.profile, subjectClipped, textClipped)
    }
}
