package io.elrivex.core.scopes

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.logging.LogScope
import io.elrivex.core.logging.LoggerProvider
import io.elrivex.core.logging.WhenLogScope

/**
 * Base of every scope: holds its [input] and [name], and gives it its logging calls.
 * Each logging call takes `internal = true` for the library's own records, and returns the emitted text or `null`.
 */
abstract class RootScope<I>(val input: I, val name: String) {

    /**
     * Each level helper returns the emitted text, or null when the level or the internal flag
     * filters the record out.
     */
    @CoreDslMarker.Logging.Trace
    fun <S : RootScope<*>> S.trace(internal: Boolean = false, block: LogScope<S>.() -> String): String? =
        log(internal, LoggerProvider.Level.TRACE, block)

    @CoreDslMarker.Logging.Debug
    fun <S : RootScope<*>> S.debug(internal: Boolean = false, block: LogScope<S>.() -> String): String? =
        log(internal, LoggerProvider.Level.DEBUG, block)

    @CoreDslMarker.Logging.Config
    fun <S : RootScope<*>> S.config(internal: Boolean = false, block: LogScope<S>.() -> String): String? =
        log(internal, LoggerProvider.Level.CONFIG, block)

    @CoreDslMarker.Logging.Info
    fun <S : RootScope<*>> S.info(internal: Boolean = false, block: LogScope<S>.() -> String): String? =
        log(internal, LoggerProvider.Level.INFO, block)

    @CoreDslMarker.Logging.Warning
    fun <S : RootScope<*>> S.warning(internal: Boolean = false, block: LogScope<S>.() -> String): String? =
        log(internal, LoggerProvider.Level.WARNING, block)

    @CoreDslMarker.Logging.Error
    fun <S : RootScope<*>> S.error(internal: Boolean = false, block: LogScope<S>.() -> String): String? =
        log(internal, LoggerProvider.Level.ERROR, block)

    @CoreDslMarker.Logging.Fatal
    fun <S : RootScope<*>> S.fatal(internal: Boolean = false, block: LogScope<S>.() -> String): String? =
        log(internal, LoggerProvider.Level.FATAL, block)

    /** Runs [block] in a [WhenLogScope]; with [exclusive], a record is emitted only at exactly the resolved level. */
    @CoreDslMarker.Logging.WhenLog
    fun <S : RootScope<*>> S.whenLog(
        internal: Boolean = false,
        tag: String = name,
        exclusive: Boolean = false,
        block: WhenLogScope<S>.() -> Unit
    ): String? = WhenLogScope(internal, tag, exclusive, logScope()).executeScope(block)

    /**
     * Every level helper goes through here, and the record is tagged with this scope's name.
     */
    private fun <S : RootScope<*>> S.log(internal: Boolean, level: LoggerProvider.Level, block: LogScope<S>.() -> String) =
        logScope().log(internal, name, level, block)

    /**
     * A new LogScope and logger are built on every call, from whichever provider is active at that
     * moment, so a reset provider takes effect from the next record onward.
     */
    private fun <S : RootScope<*>> S.logScope() = LogScope(name, this, LoggerProvider.get().createLogger(this))
}
