/*
 * Signals scope implementation errors, prefixing every message with "implementation error: ".
 */
package io.elrivex.core.exceptions

class ScopeImplementationException(
    scopeName: String,
    message: String
) : ElriVexException(
    scopeName = scopeName,
    message = "implementation error: $message",
    null,
)
