/*
 * Signals that a named scope used up its retry count without a default value to fall back on; the
 * count and optional cause go to ElriVexException.
 */
package io.elrivex.core.exceptions

public class ScopeExecutionRetryException(
    scopeName: String,
    retry: Int,
    cause: Throwable?,
) : ElriVexException(scopeName, "can only be retried '$retry' time(s) - no default value provided", cause)
