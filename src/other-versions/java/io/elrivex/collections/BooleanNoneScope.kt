/*
 * Answers whether no input passes a predicate. A true predicate result throws a Failure marker, so
 * the checks match the shape of the all-scope but trigger on the opposite predicate value.
 */
package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.firstFailure
import kotlin.coroutines.CoroutineContext

public class BooleanNoneScope<I> internal constructor(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<Boolean>,
    defaultFun: (() -> Default<Boolean>)?,
    strict: Boolean,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext,
) : AsyncBooleanScope<I>(
    input = input,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = parentTimeout,
    default = default,
    defaultFun = defaultFun,
    strict = strict,
    maxJobs = maxJobs,
    parallel = parallel,
    context = context,
) {
    /**
     * Throwing here marks the item, and evaluateRuntime turns a failure caused by this marker into
     * a false answer.
     */
    override fun evaluatePredicate(result: Boolean) {
        if (result) throw AsyncBooleanScope.PredicateResult.Failure()
    }

    /**
     * Strict mode reads the whole list and rethrows any failure with another cause, even after a
     * marker was found. Non-strict mode looks only at the first failure.
     */
    override fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean {
        return if (strict) {
            // Every result is checked so that any non-predicate failure is rethrown
            var hasPredicateFailure = false
            result.forEach {
                if (it is AsyncResult.Completed.Failure) {
                    when (it.error.cause) {
                        is AsyncBooleanScope.PredicateResult.Failure -> hasPredicateFailure = true
                        else -> throw it.error
                    }
                }
            }
            // Example: predicate results false, false give no marker and true. False, true give a
            // marker and false. An empty list gives true.
            hasPredicateFailure.not()
        } else result.firstFailure()?.let {
            when (it.error.cause) {
                is AsyncBooleanScope.PredicateResult.Failure -> false
                else -> throw it.error
            }
        } ?: true
    }
}
