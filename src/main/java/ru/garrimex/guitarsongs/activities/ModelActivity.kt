/*
 * Adds result forwarding, permission forwarding and fragment swapping on top of AdActivity. After
 * the base hook, each activity result is turned into a bundle, stamped with a code and handed to
 * router.showResultOf under its request code. openFragment replaces the content of the fragment
 * container, either pushing onto the back stack or first emptying it.
 */
package ru.garrimex.guitarsongs.activities

import android.content.Intent
import androidx.fragment.app.Fragment
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.bundle.setResult
import ru.garrimex.platform.fromIntent

abstract class ModelActivity : AdActivity() {

    protected override fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultHandled(requestCode, resultCode, data)

        data.fromIntent().also {
            // Example: RESULT_OK (-1) is stored as 65535; RESULT_CANCELED or any other code is
            // stored as 1.
            it.setResult(if (resultCode == RESULT_OK) 65535 else 1)
            router.showResultOf(requestCode, it)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only permissions and grants are forwarded; the request code is not passed on.
        platformService.onRequestPermissionsResult(permissions, grantResults)
    }

    val currentFragment
        get() = supportFragmentManager.findFragmentById(ViewIds.fragmentContainer)

    /*
        * метод замены фрагментов
        * Если задан параметр addToBackStack, то так и будет делать,
        * а если нет, то все фрагменты будут удалены из стека, а новый будет просто вызван без добавления в стек.
        */
    fun openFragment(fragment: Fragment, addToBackStack: Boolean = false) {
        try {
            val fragmentManager = supportFragmentManager
            if (!addToBackStack) {
                // popBackStackImmediate pops synchronously, so the count drops on each pass and
                // the loop ends at zero.
                while (fragmentManager.backStackEntryCount > 0)
                    fragmentManager.popBackStackImmediate()
            }

            val fragmentTransaction = fragmentManager.beginTransaction()

            fragmentTransaction.replace(ViewIds.fragmentContainer, fragment)
            if (addToBackStack)
                // Every entry pushed here carries the same back stack name.
                fragmentTransaction.addToBackStack("MA.BSFT")
            // Allowing state loss lets the swap happen after the state is saved, at the cost of
            // the swap being lost if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            // Any failure is only logged, and the fragment already shown stays in place.
            analyticsLogger.logWarning("MA::openFragment", e.toString())
        }
    }
    companion object
}
