/*
 * Wraps an Android Bundle, optionally tied to the Intent it came from. It exposes the string-keyed
 * get and put calls that the BundleKey extensions build on. On Android 13 (TIRAMISU) and later,
 * parcelable reads use the class-typed Bundle API; earlier versions use the deprecated untyped
 * one. Both paths read AndroidParcelable entries as EntityHolder. Writes cast holders to
 * AndroidParcelable and copy lists into ArrayList, because Bundle only stores that list type.
 */
package ru.garrimex.guitarsongs.core.bundle

import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.io.Serializable
import ru.garrimex.guitarsongs.core.entities.AndroidParcelable
import ru.garrimex.guitarsongs.core.entities.EntityHolder

class IntentBundle(
    val intent: Intent?,
    private val bundle: Bundle
): Bundleable {
    /**
     * Falls back to an empty Bundle when the intent carries no extras.
     */
    constructor(intent: Intent) : this(intent, intent.extras ?: Bundle())
    constructor() : this(null, Bundle())

    fun getBundle(): Bundle {
        return bundle
    }

    fun getBoolean(key: String, defaultValue: Boolean) :Boolean {
        return bundle.getBoolean(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return bundle.getInt(key, defaultValue)
    }

    fun getParcelable(key: String): EntityHolder? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, AndroidParcelable::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(key)
        }
    }

    /**
     * Throws NullPointerException when the key holds no list; getParcelableList is the nullable
     * form.
     */
    fun getParcelableListNonNull(key: String): List<EntityHolder> {
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelableArrayList(key, AndroidParcelable::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelableArrayList(key)
        })!!
    }

    fun getParcelableList(key: String): List<EntityHolder>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelableArrayList(key, AndroidParcelable::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelableArrayList(key)
        }
    }

    fun getString(key: String, defaultValue: String?): String? {
        return bundle.getString(key, defaultValue)
    }

    /**
     * Looks first at a stored string list, then at the intent's data URI as a single item, then at
     * every clip-data item's URI. A data URI stops the search, so clip data is then ignored.
     * Returns null when none of these exists.
     */
    fun getStringListOrUris(key: String): List<String>? {
        bundle.getStringArrayList(key)?.let { return it }
        intent?.data?.toString()?.let { return listOf(it) }
        intent?.clipData?.let { clip ->
            return (0 until clip.itemCount).map { clip.getItemAt(it).uri.toString() }
        }

        return null
    }

    fun putBoolean(key: String, value: Boolean) {
        bundle.putBoolean(key, value)
    }

    fun putSerializable(key: String, value: Any?) {
        // The cast throws for a null value or for one that is not Serializable.
        bundle.putSerializable(key, value as Serializable)
    }

    fun putInt(key: String, value: Int) {
        bundle.putInt(key, value)
    }

    /**
     * Throws ClassCastException if the holder is not an AndroidParcelable.
     */
    fun putParcelable(key: String, value: EntityHolder) {
        bundle.putParcelable(key, value as AndroidParcelable<*>)
    }

    fun putParcelableList(key: String, value: List<EntityHolder>) {
        bundle.putParcelableArrayList(key, ArrayList(value as List<AndroidParcelable<*>>))
    }

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }

    fun putStringList(key: String, value: List<String>) {
        bundle.putStringArrayList(key, ArrayList(value))
    }
}
