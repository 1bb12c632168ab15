package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.SyncScope
import io.elrivex.core.scopes.firstFailureOrNull
import kotlin.coroutines.CoroutineContext

public class AsyncAnyScope<I>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<Boolean>,
    private val defaultFun: (suspend AsyncAnyScope<I>.() -> Default<Boolean>)?,
    strict: Boolean,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext
) : AsyncBooleanScope<I>(
    input,
    name,
    delay,
    timeout,
    parentTimeout,
    default,
    strict,
    maxJobs,
    parallel,
    context
) {

    internal override suspend fun execute(block: suspend (SyncScope<I, *>, I) -> Boolean): Boolean =
        executeScope(
            this,
            delay,
            default,
            defaultFun,
            when {
                maxJobs == 0 -> {
                    { buildInParallel(block) }
                }
                maxJobs < 0 -> {
                    { buildInBuckets(block) }
                }
                else -> {
                    { buildInPool(block) }
                }
            }
        ) { evaluateRuntime(executeAsyncMode()) }

    // A matching element is signalled by throwing, so the remaining jobs can stop early.
    override fun evaluatePredicate(result: Boolean) {
        if (result) {
            throw PredicateResult.Success()
        }
    }

    override fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean =
        if (strict) {
            result.fold(false) { variable, async ->
                when (async) {
                    is AsyncResult.Canceled -> variable
                    is AsyncResult.Completed -> when (async) {
                        is AsyncResult.Completed.Failure -> when (async.error.cause) {
                            is PredicateResult.Success -> true
                            else -> async.fail()
                        }
                        is AsyncResult.Completed.Success -> variable
                    }
                }
            }
        } else {
            with(result.firstFailureOrNull()) {
                when {
                    this == null -> false
                    error.cause is PredicateResult.Success -> true
                    else -> fail()
                }
            }
        }

}
