package ru.garrimex.guitarsongs.db

import java.io.File
import java.lang.reflect.Proxy
import java.util.zip.GZIPInputStream
import org.robolectric.RuntimeEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.pref.PreferenceStore
import ru.garrimex.io.ByteReader
import ru.garrimex.io.FileNameParts
import ru.garrimex.io.FileResolver
import ru.garrimex.io.FileSystem
import ru.garrimex.io.ResponseStream
import ru.garrimex.platform.ContextHolder

/** An interface whose named getters answer from the map; the rest answer a default. */
fun <T> fake(type: Class<T>, answers: Map<String, Any?> = emptyMap()): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        answers[method.name] ?: when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            else -> null
        }
    })

/** What the app hands SongDatabase: the platform, the bundled asset, preferences and analytics. */
object TestEnvironment {
    val localizer = fake(Localizer::class.java, mapOf("defaultFolderName" to "Favourites"))
    val platform: ContextHolder = fake(ContextHolder::class.java, mapOf(
        "getContext" to RuntimeEnvironment.getApplication(),
        "getSongArchive" to FileNameParts("songs", "zip"),
        "getLocalizer" to localizer))
    val analytics = fake(AnalyticsLogger::class.java, mapOf("getLogger" to fake(Logger::class.java)))

    /** Reads assets/songs.zip the way the app's asset source does: as a gzip stream. */
    val assets = object : FileResolver {
        override fun resolvePath(parts: FileNameParts) = "${parts.baseName}.${parts.ext}"
        override fun resolveName(parts: FileNameParts) = "file:///android_asset/${resolvePath(parts)}"
        override fun resolveFile(parts: FileNameParts): ByteReader = ResponseStream(
            GZIPInputStream(RuntimeEnvironment.getApplication().assets.open(resolvePath(parts))))
    }

    fun preferences() = PreferenceStore(platform, null)

    /** A folder of this process, so that test runs side by side don't share it. */
    private val dbDir by lazy { kotlin.io.path.createTempDirectory("gs-db-test").toFile() }

    /**
     * One folder for every test: DatabaseHelper keeps the first path it is given for the process.
     */
    fun emptyDbFolder(): FileSystem {
        val dir = dbDir
        dir.deleteRecursively()
        dir.mkdirs()
        return FileSystem(dir)
    }
}

/** Runs the main looper, where results arrive, until [start] hands a value over. */
fun <T> await(start: (done: (T) -> Unit) -> Unit): T {
    var result: Result<T>? = null
    start { result = Result.success(it) }
    val deadline = System.currentTimeMillis() + 20_000
    while (result == null && System.currentTimeMillis() < deadline) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return result!!.getOrThrow()
}

@Suppress("UNCHECKED_CAST")
fun <T> first(observable: ru.garrimex.concurrency.observable.Observable<*>): T = await { done ->
    observable.subscribe({ done(it as T) }, { throw it })
}
