// Stand-in for the RuStore Pay SDK (ru.rustore.sdk:pay), which the registries here do not serve: only the
// members the app calls. There is no RuStore here: every answer is "unavailable / unauthorized / not purchased".
package ru.rustore.sdk.core.tasks

/** A finished task: await() returns its result or throws its failure. */
class Task<T> private constructor(private val result: T?, private val failure: Exception?) {
    /** Blocks until the task completes; never call it on the main thread. */
    @Suppress("UNCHECKED_CAST")
    fun await(): T {
        if (failure != null) throw failure
        return result as T
    }

    companion object {
        fun <T> completed(result: T): Task<T> = Task(result, null)
        fun <T> failed(failure: Exception): Task<T> = Task(null, failure)
    }
}
