package ru.garrimex.guitarsongs.core.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Toast

/**
 * Scales by density relative to 160 dpi. For example, at 320 dpi the factor is 2, so 8 dp gives 16
 * px.
 */
fun Context.dpToPx(dp: Float): Float {
    val displayMetrics = resources.displayMetrics
    return dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * From Android 13 (TIRAMISU), audio files need READ_MEDIA_AUDIO instead of the general storage
 * permission.
 */
fun audioPermission(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.READ_MEDIA_AUDIO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }
}

fun Activity.hideKeyboard() {
    val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    val view: View? = currentFocus
    //Without a focused view there is no window token to hide the keyboard from
    val token = view?.windowToken ?: return
    imm.hideSoftInputFromWindow(token, 0)
}

fun View.hideKeyboardFrom() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Below Android O no provider check is made, so the result is always true there.
 */
fun isWebViewAvailable() : Boolean {
    return try {
        // это должно бросить исключение, если WebView недоступен
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage() != null
        } else {
            true
        }
    } catch (e: Exception) {
        Log.w("WebViewCheck", "WebView not available", e)
        false
    }
}

/**
 * Every toast text is also logged under the "GS" tag.
 */
fun Context.showToast(text: String) {
    Log.i("GS", "Show toast: $text")
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun Context.showLocalizedToast(localizer: Localizer, id: Int) {
    showToast(localizer.getString(id))
}
