/*
 * Models an async outcome as a sealed hierarchy: Completed holds either Success with a value or
 * Failure with a ScopeException, Cancelled sits outside Completed, and flag properties let callers
 * test state without type checks.
 */
package io.elrivex.core.scopes

import io.elrivex.core.exceptions.ScopeException

sealed class AsyncResult<T> {
    open val isCompleted: Boolean get() = false

    /**
     * Only Success overrides this, so allSuccess is false once any result is Failure or Cancelled,
     * and true for an empty list.
     */
    open val isSuccess: Boolean get() = false
    open val isFailure: Boolean get() = false
    open val isCancelled: Boolean get() = false

    /**
     * Rethrows the stored ScopeException for a Failure, while Success and Cancelled return Unit.
     */
    fun throwIfFailure() = when (this) {
        is Completed.Failure -> fail()
        else -> Unit
    }

    sealed class Completed<T> : AsyncResult<T>() {
        final override val isCompleted: Boolean get() = true

        data class Success<T>(
            val value: T,
        ) : Completed<T>() {
            override val isSuccess: Boolean get() = true
        }

        data class Failure(val error: ScopeException) : Completed<Nothing>() {
            override val isFailure: Boolean get() = true
            fun fail(): Nothing = throw error
        }
    }

    data object Cancelled : AsyncResult<Nothing>() {
        override val isCancelled: Boolean get() = true
        override fun toString() = "Cancelled"
    }
}

/** True when every result is a success. */
fun allSuccess(results: List<AsyncResult<*>>): Boolean = results.all { it.isSuccess }

/** The first failed result, or null. */
fun List<AsyncResult<*>>.firstFailureOrNull(): AsyncResult.Completed.Failure? =
    firstOrNull { it is AsyncResult.Completed.Failure } as AsyncResult.Completed.Failure?

/** The first failed result, or null. */
fun List<AsyncResult<*>>.firstFailure(): AsyncResult.Completed.Failure? = firstFailureOrNull()
