package io.elrivex.core.exceptions

import io.elrivex.core.scopes.RetryScope

/**
 * Represents an exception thrown whenever a scope with certain retry configuration exceeds its retry attempt limit.
 *
 * Contains the number of [retries], the [retryMode] used and the last [cause].
 */
class ScopeRetryException(
    scopeName: String,
    val retries: Int,
    val retryMode: RetryScope.RetryMode,
    override val cause: ScopeException
) : ScopeException(scopeName, if (retries == 0) "cannot be retried" else "retried '$retries' time(s)", cause) {

    /**
     * Counts the first attempt plus each retry, so 2 retries means 3 executions in total.
     */
    val executions = retries + 1

}
