package ru.garrimex.guitarsongs.ads

import android.content.Context
import android.provider.Settings

/**
 * Определение запуска приложения в тестовой лаборатории Firebase
 *
 * @return `true` если приложение было запущено внутри тестовой лаборатории Firebase, иначе - `false`
 */
fun Context.isRunningInTestLab(): Boolean {
    return isFirebaseTestLab()
}

fun Context.isFirebaseTestLab(): Boolean {
    // The literal goes first so a missing setting (null) gives false instead of failing.
    return "true" == Settings.System.getString(
        contentResolver,
        "firebase.test.lab"
    )
}
