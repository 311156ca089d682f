/*
 * Holds the two SongAuthor copies of the edit screen and answers questions about them: whether the
 * current song differs from the saved one, which selector position a notation takes, and how to
 * save through the repository. SongEditState is shared with the presenters, and it is written to
 * and read from an IntentBundle under two keys.
 */
package ru.garrimex.guitarsongs.core.screens.songedit

import org.koin.core.scope.Scope
import org.koin.ext.getFullName
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getSA
import ru.garrimex.guitarsongs.core.bundle.setSA
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.utils.lazyValue

class SongEditInteractor(scope: Scope, private val state: SongEditState) : BaseInteractor(scope){

    class SongEditState {
        val current = SongAuthor()
        val saved = SongAuthor()

        fun restoreState(bundle: IntentBundle) {
            // The bundle must carry a SongAuthor under the default key; the !! throws otherwise.
            val song = bundle.getSA()!!
            // Fill both copies only while they are still untouched
            if (current == saved && saved == SongAuthor()) {
                current.copyFrom(song)
                // The saved copy comes from the class-name key when present, otherwise from the
                // same song as current.
                saved.copyFrom(bundle.getSA(SongEditState::class.getFullName()) ?: song)
            }
        }

        /**
         * Uses the same two keys that restoreState reads: current under the default key, saved
         * under the class-name key.
         */
        fun saveState(bundle: IntentBundle) {
            bundle.setSA(current)
            bundle.setSA(saved, SongEditState::class.getFullName())
        }
    }

    // Labels for the notation selector, in notationIndex order
    private val lazyItems = lazyValue {
        listOf(
            fileUtils.notationUnknown(),
            fileUtils.notationDefault(),
            fileUtils.notationGerman(),
            fileUtils.notationSpanish(),
            fileUtils.notationPolish()
        )
    }

    /**
     * The current copy; hasChanges compares it against state.saved.
     */
    private val song
        get() = state.current.song!!


    fun getItems(): List<String> = lazyItems.value

    /**
     * Fields are compared one by one and the first difference returns true; reading delay or
     * duration that throws also counts as a change.
     */
    fun hasChanges(): Boolean {
        val saved = state.saved.song!!
        if (song.name != saved.name)
            return true
        if (song.text != saved.text)
            return true
        try {
            if (song.delay != saved.delay)
                return true
        } catch (_: Exception) {
            return true
        }
        try {
            if (song.duration != saved.duration)
                return true
        } catch (_: Exception) {
            return true
        }
        if (song.comments != saved.comments)
            return true
        return song.notation != saved.notation
    }

    /**
     * Index 0 is the unknown label, in lazyItems order, so EPolish gives 4 and any other notation
     * gives 0.
     */
    fun notationIndex(notation: SongLanguage) = when (notation) {
        SongLanguage.EDefault -> 1
        SongLanguage.EGerman -> 2
        SongLanguage.ESpanish -> 3
        SongLanguage.EPolish -> 4
        else -> 0
    }

    /**
     * Returns the repository's save result unchanged; SongEditFormPresenter subscribes to it.
     */
    fun prepareSong(sa: SongAuthor) = repository.saveSongAuthor(sa)
}
