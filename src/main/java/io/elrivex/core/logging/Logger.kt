package io.elrivex.core.logging

import io.elrivex.core.scopes.RootScope

/**
 * Emits the log records of a [LogScope]: a record is printed as one line naming its level, its tag and its message
 * when its level is enabled by the [LoggerProvider] and it is not internal, or internal records are enabled.
 * Each call returns the emitted text, or `null` when nothing was emitted.
 */
interface Logger {

    fun <S : RootScope<*>> resolveLine(logScope: LogScope<S>): String

    fun resolveLoggerProvider(): LoggerProvider

    /**
     * Unlike log, line prints nothing; it returns the resolved line, or null when the record is
     * filtered out.
     */
    fun <S : RootScope<*>> line(isInternal: Boolean, tag: String, level: Int, logScope: LogScope<S>): String? =
        if (isEnabled(isInternal, level)) resolveLine(logScope) else null

    fun <S : RootScope<*>> line(isInternal: Boolean, tag: String, level: LoggerProvider.Level, logScope: LogScope<S>) =
        line(isInternal, tag, resolveLoggerProvider().toLogIntLevel(level), logScope)

    fun <S : RootScope<*>> log(
        isInternal: Boolean, tag: String, level: Int, logScope: LogScope<S>, block: (LogScope<S>) -> String
    ): String? {
        if (!isEnabled(isInternal, level)) return null
        // An Int level outside the Level ordinals is printed as the number itself; for example,
        // level 9 prints "9".
        val levelName = LoggerProvider.Level.entries.getOrNull(level)?.name ?: level.toString()
        return "$levelName [$tag] ${block(logScope)}".also { println(it) }
    }

    fun <S : RootScope<*>> log(
        isInternal: Boolean, tag: String, level: LoggerProvider.Level, logScope: LogScope<S>, block: (LogScope<S>) -> String
    ) = log(isInternal, tag, resolveLoggerProvider().toLogIntLevel(level), logScope, block)

    fun <S : RootScope<*>> log(isInternal: Boolean, tag: String, level: Int, logScope: LogScope<S>, message: String) =
        log(isInternal, tag, level, logScope) { message }

    fun <S : RootScope<*>> log(
        isInternal: Boolean, tag: String, level: LoggerProvider.Level, logScope: LogScope<S>, message: String
    ) = log(isInternal, tag, level, logScope) { message }

    /**
     * A record passes when logging is not OFF, its level is at or above the configured level, and,
     * for an internal record, internal records are allowed. For example, a configured INFO (4)
     * lets WARNING (5) through and drops DEBUG (2).
     */
    private fun isEnabled(isInternal: Boolean, level: Int): Boolean = resolveLoggerProvider().run {
        logLevelRaw > toLogIntLevel(LoggerProvider.Level.OFF) && level >= logLevelRaw && (!isInternal || logInternal)
    }
}
