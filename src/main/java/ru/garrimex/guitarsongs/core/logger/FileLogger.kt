/*
 * Appends timestamped log lines to a file on one background thread, and also passes every call
 * straight to an optional sink logger, which is a ConsoleLogger by default. The constructor
 * creates the file if it is missing and enables writing only if the file then exists. log calls
 * the sink synchronously and queues the file write on the single-thread executor, so writes run
 * one at a time in call order. After a failed write, the file is dropped and later messages reach
 * only the sink.
 */
package ru.garrimex.guitarsongs.core.logger

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import ru.garrimex.io.FileEntry

/**
 * @param logFile - куда писать логи
 * @param sink    - дополнительный логгер, получающий все сообщения
 */
class FileLogger(logFile: FileEntry, private val sink: Logger? = ConsoleLogger()) :
    BaseLogger() {
    /**
     * Having one thread means file writes never overlap and run in the order they were queued.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val scope = CoroutineScope(SupervisorJob() + executor.asCoroutineDispatcher())
    /**
     * Null means writing is off, either because the file could not be created or because a write
     * failed.
     */
    private var logFile: FileEntry? = null

    init {
        if (!logFile.exists()) {
            logFile.create()
        }
        if (logFile.exists()) {
            this.logFile = logFile
            sink?.debug("LoggerPath is ${logFile.name}")
        }
    }

    override fun log(
        level: Logger.LogLevel,
        message: String?,
        throwable: Throwable?,
    ) {
        sink?.log(level, message, throwable)
        launchWrite(level, message, throwable)
    }


    private fun launchWrite(
        level: Logger.LogLevel,
        message: String?,
        throwable: Throwable?,
    ) {
        // Captured on the caller's thread, because inside the launched block the current thread is
        // the executor's.
        val threadName = Thread.currentThread().run { "${id} - $name" }
        scope.launch {
            writeToFile(level, threadName, message, throwable)
        }
    }

    // Метод повертає Unit і працює в фоновому потоці
    private fun writeToFile(
        level: Logger.LogLevel,
        threadName: String,
        message: String?,
        throwable: Throwable?,
    ) {
        val file = logFile
        // Existence is checked on every write, so a file deleted after construction is skipped
        // without turning writing off.
        if (file != null && file.exists()) {
            var lastException: Exception? = null
            try {
                file.openWriter(true).use { writer ->
                    format(level, threadName, message).encodeToByteArray().let { writer.write(it, 0, it.size) }
                    if (throwable != null) {
                        throwable.stackTraceToString().encodeToByteArray().let { writer.write(it, 0, it.size) }
                    }
                }
            } catch (e: Exception) {
                lastException = e
            }
            // Any exception from opening or writing sets logFile to null, so every later write
            // returns at once; the sink reports the failure at debug level.
            lastException?.let { exception ->
                sink?.debug("Error $exception writing to file ${file.name}, disabling")
                logFile = null
            }
        }
    }
}
