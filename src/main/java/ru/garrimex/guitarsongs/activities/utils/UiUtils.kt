package ru.garrimex.guitarsongs.activities.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import org.koin.core.context.GlobalContext
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.settings.LanguageCatalog

/**
 * Helpers of the activities, fragments and dialogs: their arguments, theme attributes, the
 * design's theme, and handing dialogs that survived a recreation back to their presenter.
 */
object UiUtils {

    /**
     * The language tag of the app language chosen in the settings.
     */
    fun getAppLanguage(context: Context): String? = LanguageCatalog.getSignById(GlobalContext.get().get<AppSettings>().appLanguage)

    fun getStringArgument(fragment: Fragment, key: String): String =
        fragment.requireArguments().getString(key)!!

    fun getStringArgumentOrNull(fragment: Fragment, key: String): String? =
        fragment.requireArguments().getString(key)

    fun getStringArrayArgument(fragment: Fragment, key: String): Array<String> =
        fragment.requireArguments().getStringArray(key)!!

    fun getIntArgument(fragment: Fragment, key: String): Int = fragment.requireArguments().getInt(key)

    fun getIntArrayArgument(fragment: Fragment, key: String): IntArray =
        fragment.requireArguments().getIntArray(key)!!

    fun getBooleanArgument(fragment: Fragment, key: String): Boolean =
        fragment.requireArguments().getBoolean(key)

    /**
     * The colour an attribute of the theme points to, or the colour it holds itself.
     */
    fun resolveColorAttr(resources: Resources, theme: Resources.Theme, value: TypedValue, attr: Int): Int {
        theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) ResourcesCompat.getColor(resources, value.resourceId, theme) else value.data
    }

    fun resolveDrawableAttr(context: Context, value: TypedValue, attr: Int): Drawable? {
        context.theme.resolveAttribute(attr, value, true)
        return ContextCompat.getDrawable(context, value.resourceId)
    }

    fun getColor(resources: Resources, theme: Resources.Theme, colorRes: Int): Int =
        ResourcesCompat.getColor(resources, colorRes, theme)

    /**
     * Sets the theme of the design; call it before the views are inflated.
     */
    fun applyDesign(context: Context, design: AppTheme) {
        context.setTheme(
            when (design) {
                AppTheme.Black -> R.style.AppTheme_Black
                AppTheme.White -> R.style.AppTheme_White
                AppTheme.Eink -> R.style.AppTheme_Eink
                else -> R.style.AppTheme
            }
        )
    }

    fun attachActivityFragment(activity: FragmentActivity, tag: String, presenter: BasePresenter) =
        attach(activity.supportFragmentManager, tag, presenter)

    fun attachChildFragment(fragment: Fragment, tag: String, presenter: BasePresenter) =
        attach(fragment.childFragmentManager, tag, presenter)

    /**
     * A dialog still shown under tag after a recreation goes back to the presenter that asked for
     * it.
     */
    private fun attach(fragmentManager: FragmentManager, tag: String, presenter: BasePresenter) {
        val dialog = fragmentManager.findFragmentByTag(tag)
        if (dialog is ScreenArgs) presenter.select(tag, dialog)
    }

    fun forEachPreference(group: PreferenceGroup, block: (Preference) -> Unit) {
        for (i in 0 until group.preferenceCount) {
            val preference = group.getPreference(i)
            block(preference)
            if (preference is PreferenceGroup) forEachPreference(preference, block)
        }
    }
}
