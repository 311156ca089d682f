// Stand-in for the RuStore Pay SDK (ru.rustore.sdk:pay), which the registries here do not serve: only the
// members the app calls. There is no RuStore here: every answer is "unavailable / unauthorized / not purchased".
package ru.rustore.sdk.core.util

import android.content.Context

object RuStoreUtils {
    fun isRuStoreInstalled(context: Context): Boolean = false

    fun openRuStoreAuthorization(context: Context) {}

    fun openRuStoreDownloadInstruction(context: Context) {}
}
