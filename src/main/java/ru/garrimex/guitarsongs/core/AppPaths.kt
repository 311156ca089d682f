package ru.garrimex.guitarsongs.core

import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileUtils

/**
 * A device model of "rus" routes to the regional host; every other value uses the default host.
 * A set serverUrl (the billingServerUrl setting) replaces both.
 */
fun DeviceEnvironment.billingUrl(servlet: String, serverUrl: String): String {
    if (serverUrl.isNotEmpty()) return "${serverUrl.trimEnd('/')}/$servlet"
    if (getDeviceModel() == "rus") return "https://regional.chords-service.example:8443/gs_billing/$servlet"
    return  "https://chords-service.example:8443/gs_billing/$servlet"
}

fun DeviceEnvironment.servletUrl(servlet: String): String {
    if (getDeviceModel() == "rus") return "https://regional.chords-service.example:8443/servlets2/$servlet"
    return  "https://chords-service.example:8443/servlets2/$servlet"
}

fun DeviceEnvironment.fragmentFile() : FileEntry {
    return getAsyncResult().resolveChild("fragment.gsf")
}

/**
 * Any existing file with this name is deleted first, so the caller always starts from an absent
 * file.
 */
fun DeviceEnvironment.namedFile(name: String) : FileEntry {
    val result = getAsyncResult().resolveChild(name)
    if (result.exists()) result.delete()
    return result
}

fun DeviceEnvironment.logErrorFile() : FileEntry {
    val size = 3148800L // 3 MB
    val path = getLoadTask().resolveChild("gs_log_err.txt")
    // Rotate the error log into the archive file once it grows too large
    if (path.exists() && path.getSize() > size) {
        val destFile = getLoadTask().resolveChild("gs_log_err.0.txt")
        if (destFile.exists()) destFile.delete()
        FileUtils.copy(path, destFile)
        path.openWriter(false).close()
    }
    return path
}

/**
 * Returns the archive path without rotating, unlike logErrorFile.
 */
fun DeviceEnvironment.logErrorArchiveFile() : FileEntry {
    val result = getLoadTask().resolveChild("gs_log_err.0.txt")
    return result
}

fun DeviceEnvironment.logFile() : FileEntry {
    return getLoadTask().resolveChild("gs_log.txt")
}
