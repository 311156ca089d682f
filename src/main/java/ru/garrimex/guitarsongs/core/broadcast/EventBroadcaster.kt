/*
 * Keeps two lists of callbacks, one for background-task events and one for message-visibility
 * events. Each publish call delivers its event to the matching list. Publish returns at once and
 * runs the callbacks later, in a coroutine on the main-thread scope. Listeners are added directly
 * to their list, and only visibility listeners can be removed.
 */
package ru.garrimex.guitarsongs.core.broadcast

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.enums.BackgroundTask
import ru.garrimex.guitarsongs.core.entities.enums.MessageVisibility

class EventBroadcaster {
    private val scope = MainScope()

    private val taskListeners = mutableListOf<(type: BackgroundTask, data: IntentBundle) -> Unit>()
    private val visibilityListeners = mutableListOf<(type: MessageVisibility, data: IntentBundle) -> Unit>()

    fun addTaskListener(listener: (type: BackgroundTask, data: IntentBundle) -> Unit) {
        taskListeners.add(listener)
    }

    fun addVisibilityListener(listener: (type: MessageVisibility, data: IntentBundle) -> Unit) {
        visibilityListeners.add(listener)
    }
    fun removeVisibilityListener(listener: (type: MessageVisibility, data: IntentBundle) -> Unit) {
        // Removal matches by equality, so the caller must pass the same lambda instance it added.
        visibilityListeners.remove(listener)
    }

    fun publish(type: MessageVisibility, data: IntentBundle) {
        scope.launch {
            // Looping over a snapshot copy lets a listener add or remove listeners during delivery
            // without breaking the iteration.
            visibilityListeners.toList().forEach { it(type, data) }
        }
    }

    fun publish(type: BackgroundTask, data: IntentBundle) {
        scope.launch {
            taskListeners.toList().forEach { it(type, data) }
        }
    }
}
