package io.elrivex.core.logging

import io.elrivex.core.scopes.RootScope

/**
 * Default logger provider implementation, providing a [DefaultLogger], whose line always returns a string of 80
 * symbols, made of "-".
 */
open class DefaultLoggerProvider(internal: Boolean?, level: String?) : LoggerProvider() {

    /**
     * Default logger implementation, creating a "-" line whenever a line is requested.
     */
    internal object DefaultLogger : Logger {

        /**
         * Built once, on first request, and shared by every scope, because createLogger always
         * returns this object.
         */
        private val loggingLine by lazy { StringBuilder().run {
            for (i in 0 until 80) {
                append('-')
            }
            toString()
        } }

        override fun <S : RootScope<*>> resolveLine(logScope: LogScope<S>): String = loggingLine
        override fun resolveLoggerProvider(): LoggerProvider = get()
    }

    companion object {
        const val PROPERTY_LOGGING_LEVEL = "elrivex.logging.level"
        const val PROPERTY_LOGGING_INTERNAL = "elrivex.logging.internal"
    }

    override val logInternal = internal ?: (System.getProperty(PROPERTY_LOGGING_INTERNAL)?.toBoolean() ?: false)

    // Level is taken by name first, then as a raw number, falling back to OFF
    override val logLevelRaw = (level ?: System.getProperty(PROPERTY_LOGGING_LEVEL) ?: "OFF").let { levelSetting ->
        try {
            // Names match case-insensitively, so "debug" resolves to DEBUG; a value such as "3"
            // fails here and is read as a raw number.
            toLogIntLevel(LoggerProvider.Level.valueOf(levelSetting.uppercase()))
        } catch (ex: Throwable) {
            try {
                levelSetting.toInt()
            } catch (ex: Throwable) {
                toLogIntLevel(LoggerProvider.Level.OFF)
            }
        }
    }

    override fun reset() {
        super.reset()

        // Once both properties are cleared, a provider later created with null arguments falls
        // back to internal false and level OFF.
        System.clearProperty(PROPERTY_LOGGING_INTERNAL)
        System.clearProperty(PROPERTY_LOGGING_LEVEL)
    }

    override fun <S : RootScope<*>> createLogger(scope: S): Logger = DefaultLogger
}
