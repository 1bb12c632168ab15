/*
 * Wraps a coroutine TimeoutCancellationException for a named scope, putting the exceeded limit
 * into the message in milliseconds.
 */
package io.elrivex.core.exceptions

import kotlinx.coroutines.TimeoutCancellationException

public class ScopeExecutionTimeoutException(
    scopeName: String,
    timeout: Long,
    cause: TimeoutCancellationException
) : ElriVexException(scopeName, "exceeded execution timeout: ${timeout}ms", cause)
