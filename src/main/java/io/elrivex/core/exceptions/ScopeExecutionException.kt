package io.elrivex.core.exceptions

/**
 * Represents an exception thrown while executing a scope.
 *
 * This exception is emitted by the library whenever a scope throws an unhandled exception.
 */
class ScopeExecutionException(scopeName: String, message: String, override val cause: Throwable) :
    ScopeException(scopeName, message, cause)
