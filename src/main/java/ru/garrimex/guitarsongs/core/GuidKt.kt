package ru.garrimex.guitarsongs.core

// Returns null when the string is not a valid UUID.
fun String.parseGuid(): Guid? {
    return try {
        Guid(this)
    } catch (e: Exception) {
        null
    }
}
