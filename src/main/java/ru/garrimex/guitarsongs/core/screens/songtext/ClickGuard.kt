package ru.garrimex.guitarsongs.core.screens.songtext

class ClickGuard(
    val code: Int,
    private val blockForSingle: () -> Unit,
    private val doubleBlock: (() -> Unit)?
) {
    /**
     * Never reset, so with doubleBlock set only the very first tap returns false and every later
     * tap counts as a double tap.
     */
    private var tapCount = 0

    /**
     * Registers a tap.
     * With [doubleBlock] set, the first tap returns false and every later tap runs [doubleBlock].
     * Without it, [blockForSingle] runs on every tap.
     */
    fun onTap(): Boolean {
        tapCount++
        return if (doubleBlock != null) {
            if (tapCount == 1) false
            else {
                doubleBlock.invoke()
                true
            }
        } else {
            blockForSingle.invoke()
            true
        }
    }

    /**
     * Runs blockForSingle directly and leaves tapCount as it is.
     */
    fun runSingle() {
        blockForSingle.invoke()
    }
}
