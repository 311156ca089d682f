package ru.garrimex.platform

import android.content.Intent
import android.os.Bundle
import ru.garrimex.guitarsongs.core.bundle.IntentBundle

/**
 * A null intent yields a wrapper around a new empty Bundle, so callers always get a usable bundle.
 */
fun Intent?.fromIntent(): IntentBundle =
    if (this == null) IntentBundle(null, Bundle())
    else IntentBundle(this)

/**
 * Wraps this bundle with no intent attached.
 */
fun Bundle.fromBundle(): IntentBundle =
    IntentBundle(null, this)

/**
 * The same two functions for callers that name them through BundleUtils2.
 */
object BundleUtils2 {
    fun fromIntent(intent: Intent?): IntentBundle = intent.fromIntent()

    fun fromBundle(bundle: Bundle): IntentBundle = bundle.fromBundle()
}
