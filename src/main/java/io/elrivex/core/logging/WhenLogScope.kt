package io.elrivex.core.logging

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.scopes.RootScope

/**
 * Runs a conditional logging block and keeps the message from the last level call that logged.
 */
@CoreDslMarker.Logging
class WhenLogScope<S : RootScope<*>> internal constructor(
    val internal: Boolean,
    val tag: String,
    val exclusive: Boolean,
    private val logScope: LogScope<S>
) {

    /**
     * Resolved once at construction, so a level change while the block runs is not seen here.
     */
    val logLevel: LoggerProvider.Level = logScope.logger.resolveLoggerProvider().getLogLevel()

    /**
     * Each level call that logs overwrites this, so only the last one survives. It stays null if
     * none ran.
     */
    private var logMessage: String? = null

    internal fun executeScope(
        block: WhenLogScope<S>.() -> Unit
    ) : String? {
        // Returns the last logged message. If the block throws, the error is logged at ERROR and
        // that log call's result is returned instead.
        return try {
            block()
            logMessage
        } catch (e: Throwable) {
            // Shows the first stack frame, or a placeholder when the stack trace is empty.
            logScope.log(
                internal, tag, LoggerProvider.Level.ERROR,
                "'whenLog' error at '${e.stackTrace?.firstOrNull() ?: "<unknown-location>"}' -> $e"
            )
        }
    }

    /**
     * Logs at TRACE. When [exclusive], only if the resolved level is exactly TRACE.
     */
    @CoreDslMarker.Logging.Trace
    fun WhenLogScope<S>.trace(block: LogScope<S>.() -> String) {
        // Exclusive uses strict equality, so with the level at TRACE a debug block is skipped.
        // Non-exclusive always forwards to logScope.log. Every level function below follows this
        // pattern.
        if (exclusive) {
            if (logLevel == LoggerProvider.Level.TRACE) {
                logMessage = logScope.log(internal, tag, LoggerProvider.Level.TRACE, block)
            }
        } else logMessage = logScope.log(internal, tag, LoggerProvider.Level.TRACE, block)
    }

    /**
     * Logs at DEBUG. When [exclusive], only if the resolved level is exactly DEBUG.
     */
    @CoreDslMarker.Logging.Debug
    fun WhenLogScope<S>.debug(block: LogScope<S>.() -> String) {
        if (exclusive) {
            if (logLevel == LoggerProvider.Level.DEBUG) {
                logMessage = logScope.log(internal, tag, LoggerProvider.Level.DEBUG, block)
            }
        } else logMessage = logScope.log(internal, tag, LoggerProvider.Level.DEBUG, block)
    }

    /**
     * Logs at CONFIG. When [exclusive], only if the resolved level is exactly CONFIG.
     */
    @CoreDslMarker.Logging.Config
    fun WhenLogScope<S>.config(block: LogScope<S>.() -> String) {
        if (exclusive) {
            if (logLevel == LoggerProvider.Level.CONFIG) {
                logMessage = logScope.log(internal, tag, LoggerProvider.Level.CONFIG, block)
            }
        } else logMessage = logScope.log(internal, tag, LoggerProvider.Level.CONFIG, block)
    }

    /**
     * Logs at INFO. When [exclusive], only if the resolved level is exactly INFO.
     */
    @CoreDslMarker.Logging.Info
    fun WhenLogScope<S>.info(block: LogScope<S>.() -> String) {
        if (exclusive) {
            if (logLevel == LoggerProvider.Level.INFO) {
                logMessage = logScope.log(internal, tag, LoggerProvider.Level.INFO, block)
            }
        } else logMessage = logScope.log(internal, tag, LoggerProvider.Level.INFO, block)
    }

    /**
     * Logs at WARNING. When [exclusive], only if the resolved level is exactly WARNING.
     */
    @CoreDslMarker.Logging.Warning
    fun WhenLogScope<S>.warning(block: LogScope<S>.() -> String) {
        if (exclusive) {
            if (logLevel == LoggerProvider.Level.WARNING) {
                logMessage = logScope.log(internal, tag, LoggerProvider.Level.WARNING, block)
            }
        } else logMessage = logScope.log(internal, tag, LoggerProvider.Level.WARNING, block)
    }

    /**
     * Logs at ERROR. When [exclusive], only if the resolved level is exactly ERROR.
     */
    @CoreDslMarker.Logging.Error
    fun WhenLogScope<S>.error(block: LogScope<S>.() -> String) {
        if (exclusive) {
            if (logLevel == LoggerProvider.Level.ERROR) {
                logMessage = logScope.log(internal, tag, LoggerProvider.Level.ERROR, block)
            }
        } else logMessage = logScope.log(internal, tag, LoggerProvider.Level.ERROR, block)
    }

    /**
     * Logs at FATAL. When [exclusive], only if the resolved level is exactly FATAL.
     */
    @CoreDslMarker.Logging.Fatal
    fun WhenLogScope<S>.fatal(block: LogScope<S>.() -> String) {
        if (exclusive) {
            if (logLevel == LoggerProvider.Level.FATAL) {
                logMessage = logScope.log(internal, tag, LoggerProvider.Level.FATAL, block)
            }
        } else logMessage = logScope.log(internal, tag, LoggerProvider.Level.FATAL, block)
    }
}
