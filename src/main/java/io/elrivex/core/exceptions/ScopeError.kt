package io.elrivex.core.exceptions

/**
 * Represents an error that occurred while executing a scope.
 *
 * This error is emitted by the library when it discovers situations which might indicate
 * logical issues with the implementation of this library, and should be handled accordingly.
 *
 * Other errors and exceptions are represented by subclasses of this [ScopeError].
 */
sealed class ScopeError(val scopeName: String, message: String, cause: Throwable?) : Error(
    "Scope '$scopeName' failed - implementation error: $message",
    cause
)
