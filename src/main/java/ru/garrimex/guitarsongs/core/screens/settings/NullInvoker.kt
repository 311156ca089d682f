/*
 * A function that ignores its argument and always returns null.
 */
package ru.garrimex.guitarsongs.core.screens.settings

object NullInvoker : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
