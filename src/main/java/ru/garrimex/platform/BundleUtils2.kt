package ru.garrimex.platform

import android.content.Intent
import android.os.Bundle
import ru.garrimex.guitarsongs.core.bundle.IntentBundle

/**
 * A null intent yields a wrapper around a new empty Bundle, so callers always get a usable bundle.
 */
fun fromIntent(intent: Intent?): IntentBundle =
    if (intent == null) IntentBundle(null, Bundle())
    else IntentBundle(intent)

/**
 * Wraps this bundle with no intent attached.
 */
fun Bundle.fromBundle(): IntentBundle =
    IntentBundle(null, this)
