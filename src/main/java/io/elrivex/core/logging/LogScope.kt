package io.elrivex.core.logging

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.scopes.RootScope

/**
 * Represents a logging scope - a DSL receiver available within any scope during its definition or execution.
 * When used, this scope generates a log record based on the scope invoking it, and the parameters it was provided with.
 *
 * A log scope as such allows to integrate logging into the particular scope which will hold it.
 */
@CoreDslMarker.Logging
class LogScope<S : RootScope<*>> internal constructor(
    /** Name of this log scope. */
    val name: String,
    /** Owning scope this log scope works with. */
    val scope: S,
    /** Logger used by this scope. */
    internal val logger: Logger
) {

    /**
     * Creates a line matching this logger settings. If such line should not be emitted based on the logging level of
     * this logger vs the requested [level], then `null` will be returned instead.
     */
    internal inline fun line(isInternal: Boolean, tag: String, level: Int) = logger.line(isInternal, tag, level, this)

    /**
     * Creates a line matching this logger settings. If such line should not be emitted based on the logging level of
     * this logger vs the requested [level], then `null` will be returned instead.
     */
    internal inline fun line(isInternal: Boolean, tag: String, level: LoggerProvider.Level) = logger.line(isInternal, tag, level, this)

    /**
     * Emits a log with a given [level] if [LoggerProvider.logLevelRaw] is at least this [level].
     * This method causes the [block] to be invoked to generate said string.
     *
     * This method is useful when it would cost a lot to generate a string.
     */
    internal inline fun log(isInternal: Boolean, tag: String, level: LoggerProvider.Level, noinline block: (LogScope<S>) -> (String)) =
            logger.log(isInternal, tag, level, this, block)

    /**
     * Emits a log with a given [level] if [LoggerProvider.logLevelRaw] is at least this [level].
     * This method causes the [block] to be invoked to generate said string.
     *
     * This method is useful when it would cost a lot to generate a string.
     */
    internal inline fun log(isInternal: Boolean, tag: String, level: Int, noinline block: (LogScope<S>) -> (String)) =
            logger.log(isInternal, tag, level, this, block)

    /** Emits a given [message] if [level] logging is enabled with a given [level]. */
    internal inline fun log(isInternal: Boolean, tag: String, level: LoggerProvider.Level, message: String) =
            logger.log(isInternal, tag, level, this, message)

    /** Emits a given [message] if [level] logging is enabled with a given [level]. */
    internal inline fun log(isInternal: Boolean, tag: String, level: Int, message: String) =
            logger.log(isInternal, tag, level, this, message)
}
