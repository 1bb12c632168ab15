package io.elrivex.core.logging

import io.elrivex.core.scopes.RootScope

/**
 * Provides the [Logger]s used by the scopes, together with the logging level and the internal-records flag.
 * The active provider is returned by [get]; [reset] forgets it, so that the next [get] reads the settings anew.
 */
abstract class LoggerProvider {

    /**
     * The declaration order matters: toLogIntLevel uses the ordinal, so OFF is 0 and FATAL is 7.
     * Reordering these entries shifts every numeric level.
     */
    enum class Level { OFF, TRACE, DEBUG, CONFIG, INFO, WARNING, ERROR, FATAL }

    companion object {
        /**
         * Volatile, so a provider that is set or reset on one thread is seen by other threads.
         */
        @Volatile
        private var active: LoggerProvider? = null

        /** The active provider: a [DefaultLoggerProvider] reading the system properties, unless one was set. */
        fun get(): LoggerProvider = active ?: DefaultLoggerProvider(null, null).also { active = it }
    }

    /** Whether records marked as internal (the library's own records) are emitted. */
    abstract val logInternal: Boolean

    /** The logging level as a number: records at this level and above are emitted; [Level.OFF] emits none. */
    abstract val logLevelRaw: Int

    fun toLogIntLevel(level: Level): Int = level.ordinal

    /**
     * A raw value that matches no level, for example 9, reads as OFF.
     */
    fun getLogLevel(): Level = Level.entries.firstOrNull { toLogIntLevel(it) == logLevelRaw } ?: Level.OFF

    open fun reset() {
        active = null
    }

    abstract fun <S : RootScope<*>> createLogger(scope: S): Logger
}
