/*
 * Evaluates the all-check: execute builds the jobs according to maxJobs, runs them, and
 * evaluateRuntime folds their results into one Boolean. A false predicate is thrown as
 * PredicateResult.Failure, so it comes back as a failed job result.
 */
package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.SyncScope
import io.elrivex.core.scopes.firstFailureOrNull
import kotlin.coroutines.CoroutineContext

/**
 * An asynchronous runtime extension of [AsyncBooleanScope]
 * Evaluates true if all of the asynchronous operations evaluate true
 *
 * @see asyncAll
 */
public class AsyncAllScope<I> @PublishedApi internal constructor(
  input: Iterable<I>,
  name: String,
  delay: Long,
  timeout: Long,
  parentTimeout: Long,
  default: Default<Boolean>,
  private val defaultFun: (suspend AsyncAllScope<I>.() -> Default<Boolean>)?,
  strict: Boolean,
  maxJobs: Int,
  parallel: Boolean,
  context: CoroutineContext
) : AsyncBooleanScope<I>(input, name, delay, timeout, parentTimeout, default, strict, maxJobs, parallel, context) {

  override suspend fun execute(block: suspend SyncScope<I, *>.(input: I) -> Boolean) = executeScope(
    delay,
    default,
    defaultFun,
    when {
      // Zero, the default for fewer than ten items, selects buildInParallel. A negative value
      // selects buildInBuckets, and a positive one selects buildInPool.
      maxJobs == 0 -> { { buildInParallel(block) } }
      maxJobs < 0 -> { { buildInBuckets(block) } }
      else -> { { buildInPool(block) } }
    },
    { evaluateRuntime(executeAsyncMode()) }
  )

  override fun evaluatePredicate(result: Boolean) {
    if (!result) throw PredicateResult.Failure()
  }

  override fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean = when {
    // Strict mode scans every result. Failures not caused by a false predicate go to fail(), and
    // the answer is false if any predicate failed.
    strict -> {
      var hasPredicateFailure = false
      result.forEach {
        if (it is AsyncResult.Completed.Failure) {
          when (it.error.cause) {
            is PredicateResult.Failure -> hasPredicateFailure = true
            else -> it.fail()
          }
        }
      }
      hasPredicateFailure.not()
    }
    else -> result.firstFailureOrNull()?.also {
      // Otherwise only the first failure is examined, and a non-predicate error goes to fail().
      // The answer is true only when no failure exists.
      when (it.error.cause) {
        is PredicateResult.Failure -> false
        else -> it.fail()
      }
    } == null
  }

}
