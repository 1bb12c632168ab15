package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.SyncScope
import io.elrivex.core.scopes.firstFailureOrNull
import kotlin.coroutines.CoroutineContext

/**
 * Asynchronous scope that evaluates to `true` when the predicate holds for at least one input element:
 *  - [maxJobs] `0` runs all elements in parallel, a negative value runs them in buckets, a positive value in a pool
 *  - A default value is allowed
 */
public class AsyncContainsScope<I>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<Boolean>,
    private val defaultFun: (suspend AsyncContainsScope<I>.() -> Default<Boolean>?)?,
    strict: Boolean,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext
) : AsyncBooleanScope<I>(input, name, delay, timeout, parentTimeout, default, strict, maxJobs, parallel, context) {
    override suspend fun execute(block: suspend SyncScope<I, *>.(I) -> Boolean): Boolean {
        val runner: suspend AsyncContainsScope<I>.() -> Unit = when {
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

        return executeScope(
            this,
            delay,
            default,
            defaultFun,
            runner,
        ) {
            evaluateRuntime(executeAsyncMode())
        }
    }

    override fun evaluatePredicate(result: Boolean) {
        when {
            result -> throw PredicateResult.Success()
            else -> Unit
        }
    }

    override fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean {
        return when {
            strict -> {
                var hasPredicateFailure = false
                result.forEach {
                    if (it is AsyncResult.Completed.Failure) {
                        if (it.error.cause is PredicateResult.Success) {
                            hasPredicateFailure = true
                            return@forEach
                        }
                        it.fail()
                    }
                }
                hasPredicateFailure
            }

            else -> {
                val predicateResult = result.firstFailureOrNull()
                if (predicateResult == null) {
                    false
                } else {
                    if (predicateResult.error.cause !is PredicateResult.Success) {
                        predicateResult.fail()
                    }
                    true
                }
            }
        }
    }
}
