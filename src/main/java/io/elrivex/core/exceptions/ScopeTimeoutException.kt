package io.elrivex.core.exceptions

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Represents an exception thrown once an execution of a scope exceeds its allowed execution time.
 * This exception is emitted by the library when a scope started a timeout operation, but the timeout ran out.
 *
 * This exception is meant to be thrown by library implementors when they discover a timeout situation.
 */
class ScopeTimeoutException(scopeName: String, val timeout: Long, override val cause: TimeoutCancellationException) :
    ScopeException(scopeName, "exceeded execution timeout: ${timeout}ms", cause)
