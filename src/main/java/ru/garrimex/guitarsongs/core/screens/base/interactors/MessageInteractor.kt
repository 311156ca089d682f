/*
 * Turns message visibility broadcasts into one current UI state and passes each change to at most
 * one listener. The broadcast callback is registered at construction and removed through the
 * BaseInteractor scope-close hook. The latest state is kept, so a listener that is set later
 * receives it immediately.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.broadcast.EventBroadcaster
import ru.garrimex.guitarsongs.core.entities.enums.MessageVisibility

class MessageInteractor(scope: Scope,private val broadcaster: EventBroadcaster) : BaseInteractor(scope) {

    interface StateListener {
        fun onStateChanged(state: State2)
    }

    private var listener: StateListener? = null
    /**
     * Held in a field so that the same instance is passed to both addVisibilityListener and
     * removeVisibilityListener.
     */
    private val broadcastCallback = { type: MessageVisibility, data: IntentBundle ->
        handleBroadcast(type, data)
    }

    private var state: State2 = State2.Hidden

    /**
     * ShowMessage in silent mode yields Idle whatever the text. Otherwise the percent is appended
     * only when it is positive and the text has no % already: "Loading" with 42 gives "Loading
     * (42%)". A missing percent defaults to -1 and leaves the text unchanged.
     */
    private fun handleBroadcast(type: MessageVisibility, data: IntentBundle) {
        val newState = when (type) {
            MessageVisibility.ShowMessage -> {
                val silentMode = data.getBoolean(BundleKey.SilentMode)
                val cancelable = data.getBoolean(BundleKey.Cancelable)
                val message = data.getString(BundleKey.Message)
                var percentOneBased = data.getInt(BundleKey.ProgressPercent, -1)
                if (silentMode) {
                    State2.Idle
                }else {
                    if (percentOneBased > 0 && !message.contains("%")) {
                        val formatted =   percentOneBased.toString()
                        State2.MessageProgress("$message ($formatted%)", cancelable)
                    } else {
                        State2.MessageProgress(message, cancelable)
                    }
                }
            }
            MessageVisibility.HideMessage -> {
                State2.Hidden
            }
        }
        // The state is stored before notifying, so setListener can replay it later.
        state=newState
        listener?.onStateChanged(newState)
    }

    init {
        broadcaster.addVisibilityListener(broadcastCallback)
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        broadcaster.removeVisibilityListener(broadcastCallback)
    }

    /**
     * Sends the current state to the new listener at once; passing null only detaches the old one.
     */
    fun setListener(listener: StateListener?) {
        this.listener=listener
        listener?.onStateChanged(state)
    }

    sealed class State2 {
        object Hidden : State2()
        object Idle : State2()
        data class  MessageProgress(
            val message: String,
            val canCancel: Boolean) : State2()
    }

}
