package io.elrivex.core.exceptions

/**
 * Represents a situation when a certain [ScopeError] occurred during execution of some particular scope.
 * This error is usually thrown by the library when it discovers a possible implementation error.
 */
class ScopeImplementationError(scopeName: String, message: String, override val cause: Throwable? = null) :
    ScopeError(scopeName, message, cause)
