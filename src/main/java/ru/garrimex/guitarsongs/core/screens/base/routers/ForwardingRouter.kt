package ru.garrimex.guitarsongs.core.screens.base.routers

/**
 * Passes these three calls unchanged to the wrapped MainRouter; the other BaseRouter members are
 * delegated to it as well, and subclasses may override them.
 */
abstract class ForwardingRouter(protected val router: MainRouter) : BaseRouter by router {
    override fun shareText(initialPath: String, filename: String) {
        router.shareText(initialPath, filename)
    }

    override fun setProgressVisible(isVisible: Boolean) {
        router.setProgressVisible(isVisible)
    }

    override fun openUrl(initialPath: String) {
        router.openUrl(initialPath)
    }
}
