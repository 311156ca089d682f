/*
 * Holds a screen's state in a StateFlow and its one-off effects in a buffered channel, and
 * subclasses change state only through reducers. Events arrive through handleEvent, state is
 * updated with reduce or setState, and effects are emitted with sendEffect. When the Koin scope
 * closes, onCleared closes the channel, cancels the coroutine scope and disposes every collected
 * disposable.
 */
package ru.garrimex.guitarsongs.core.screens.base.mvi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope
import ru.garrimex.concurrency.disposable.Disposable

abstract class MviStore<S, E, F>(
    override val scope: Scope,
    initialState: S,
) : KoinScopeComponent {

    private val stateFlow = MutableStateFlow(initialState)

    val state: StateFlow<S> = stateFlow.asStateFlow()

    private val effectChannel = Channel<F>(Channel.BUFFERED)

    /**
     * receiveAsFlow gives each effect to only one collector, and an effect that has been consumed
     * is not replayed to later collectors.
     */
    val effects: Flow<F> = effectChannel.receiveAsFlow()

    protected val coroutineScope: CoroutineScope = MainScope()

    private val disposables = mutableListOf<Disposable>()

    init {
        // Release everything held by the store once the owning scope closes
        scope.registerCallback(
            object : org.koin.core.scope.ScopeCallback {
                override fun onScopeClose(scope: Scope) {
                    onCleared()
                }
            },
        )
    }

    /**
     * Events of the screen's view come in here.
     */
    abstract fun handleEvent(event: E)

    protected open fun onStateChanged(oldState: S, newState: S) {
    }

    protected fun Disposable.addDisposable() {
        disposables.add(this)
    }

    /**
     * trySend never suspends, so an effect is not delivered if the buffer is full or if onCleared
     * has already closed the channel.
     */
    protected fun sendEffect(effect: F) {
        effectChannel.trySend(effect)
    }

    protected val currentState: S
        get() = stateFlow.value

    /**
     * reduce with the state as the receiver, for reducers written as `copy(...)`.
     */
    protected fun setState(reducer: S.() -> S) = reduce(reducer)

    protected fun reduce(reducer: (S) -> S) {
        val currentState = stateFlow.value

        val newState = reducer(currentState)
        // The hook runs before the new value is published, so anything collecting state inside the
        // hook still sees the old value.
        onStateChanged(stateFlow.value, newState)
        stateFlow.value = newState
    }

    protected open fun onCleared() {
        effectChannel.close()
        coroutineScope.cancel()
        disposables.forEach(Disposable::dispose)
        disposables.clear()
    }
}
