package io.elrivex.core.exceptions

/**
 * Represents an exception that occurred while executing a scope.
 *
 * This exception is emitted by the library when a scope fails. Generally speaking, implementors can use [ScopeException] directly,
 * or any of its sub-classes (such as [ScopeTimeoutException] and [ScopeExecutionException]) to identify specific
 * occurrences, and handle them individually.
 */
sealed class ScopeException(val scopeName: String, message: String, cause: Throwable?) : Exception(
    "Scope '$scopeName' failed - $message",
    cause
)
